/*
 * Defines one ArmorMaterial constant whose per-slot defense and durability come from two EnumMaps
 * filled in a static block. Durability is the slot's base value scaled by a fractional multiplier
 * and rounded. The other overrides return fixed values for the name, equip sound, repair
 * ingredient and three numeric properties.
 */
package com.allenia.goldswands.items;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Four-piece Hellforged armor with a large durability multiplier.
 *
 *   helmet              11   =  611 durability
 *   chestplate          16   =  888
 *   legs                15   =  833
 *   boots               13   =  722
 */
public enum HellforgedArmorMaterial implements ArmorMaterial {

    INSTANCE;

    /**
     * Only the four types put in the static block have entries; any other key yields null and
     * fails on unboxing.
     */
    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    /** Applied to the per-slot base durability, rounded to the nearest integer. */
    private static final double DURABILITY_MULTIPLIER = 55.5;

    static {
        DEFENSE.put(ArmorItem.Type.BOOTS, 4);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 7);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 9);
        DEFENSE.put(ArmorItem.Type.HELMET, 4);

        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Math.round rounds .5 up: helmet 11 × 55.5 = 610.5 → 611, leggings 832.5 → 833, boots
        // 721.5 → 722, chestplate exactly 888. The round on a double returns a long, hence the int
        // cast.
        return (int) Math.round(BASE_DURABILITY.get(type) * DURABILITY_MULTIPLIER);
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        return 15;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11679_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(Items.f_42418_);
    }

    @Override
    public String m_6082_() {
        return "goldswands:hellforged";
    }

    @Override
    public float m_6651_() {
        return 3.0f;
    }

    @Override
    public float m_6649_() {
        return 0.2f;
    }
}
