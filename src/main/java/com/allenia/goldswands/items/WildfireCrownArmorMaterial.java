/*
 * Supplies fixed armor stats for the Wildfire Crown: per-piece defense, durability,
 * enchantability, equip sound, repair item and a material name, with no toughness or knockback
 * resistance.
 */
package com.allenia.goldswands.items;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public enum WildfireCrownArmorMaterial implements ArmorMaterial {

    INSTANCE;

    /**
     * All four armor types are filled in below, so the getters unbox a stored value.
     */
    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    private static final int DURABILITY_MULTIPLIER = 37;

    static {
        DEFENSE.put(ArmorItem.Type.BOOTS, 2);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 5);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 6);
        DEFENSE.put(ArmorItem.Type.HELMET, 4);

        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Durability is base times 37. Boots get 13 × 37 = 481, leggings 555, chestplate 592 and
        // helmet 407.
        return BASE_DURABILITY.get(type) * DURABILITY_MULTIPLIER;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        return 9;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11677_;
    }

    @Override
    public Ingredient m_6230_() {
        // Firesteel ingots repair this armor.
        return Ingredient.m_43929_(new ItemLike[]{ModItems.FIRESTEEL_INGOT.get()});
    }

    @Override
    public String m_6082_() {
        // Namespaced material name, which the game uses to locate the armor texture.
        return "goldswands:wildfire_crown";
    }

    @Override
    public float m_6651_() {
        // Both this and the next getter return zero, so the crown adds only plain defense.
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
