/*
 * Supplies the single armor material for manaite pieces. Per-slot defense and durability come from
 * two enum-keyed tables, enchantability is 9, there is a fixed equip sound, and manaite is the
 * repair ingredient. Toughness and knockback resistance are both zero.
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

public enum ManaiteArmorMaterial implements ArmorMaterial {
    INSTANCE;

    /**
     * Both tables fill all four armor types; a type missing from them would make the lookup return
     * null and the int unboxing throw.
     */
    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    private static final int DURABILITY_MULTIPLIER = 15;

    static {
        DEFENSE.put(ArmorItem.Type.BOOTS, 2);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 5);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 6);
        DEFENSE.put(ArmorItem.Type.HELMET, 2);

        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Example: chestplate 16 * 15 = 240, boots 13 * 15 = 195.
        return BASE_DURABILITY.get(type) * DURABILITY_MULTIPLIER;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // A full set totals 2 + 5 + 6 + 2 = 15 defense.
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
        return Ingredient.m_43929_(new ItemLike[]{(ItemLike) ModItems.MANAITE.get()});
    }

    @Override
    public String m_6082_() {
        return "goldswands:manaite";
    }

    @Override
    public float m_6651_() {
        return 0.0f;
    }

    @Override
    public float m_6649_() {
        return 0.0f;
    }
}
