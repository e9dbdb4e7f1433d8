/*
 * Supplies the armor-material values that dragon armor items read. Defense and base durability
 * come from per-piece EnumMaps filled in a static block; everything else is a constant.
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

/**
 * Dragon armor: per-piece defense 4 / 9 / 12 / 5, durability = base
 * durability × multiplier, toughness 6, knockback resistance 0.2,
 * repaired with dragon scales.
 */
public enum DragonArmorMaterial implements ArmorMaterial {
    /**
     * A single constant, so every dragon armor piece shares this one material.
     */
    INSTANCE;

    /** Armor-piece defense: boots / leggings / chestplate / helmet. */
    private static final Map<ArmorItem.Type, Integer> DEFENSE =
            new EnumMap<>(ArmorItem.Type.class);

    /** Base (pre-multiplier) durability by piece: boots / leggings /
     *  chestplate / helmet. */
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY =
            new EnumMap<>(ArmorItem.Type.class);

    /**
     * Durability worked out: boots 13 × 111 = 1443, leggings 1665, chestplate 1776, helmet 1221.
     */
    private static final double DURABILITY_MULTIPLIER = 111.0;

    static {
        DEFENSE.put(ArmorItem.Type.BOOTS, 4);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 9);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 12);
        DEFENSE.put(ArmorItem.Type.HELMET, 5);
        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Every armor type must be in the map, since unboxing a missing entry's null throws;
        // Math.round returns a long, which is narrowed to int here.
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
        // The repair ingredient is the dragon scale item, read from its registry object each time
        // this is called.
        return Ingredient.m_43929_(new ItemLike[]{ModItems.DRAGON_SCALE.get()});
    }

    @Override
    public String m_6082_() {
        return "goldswands:dragon";
    }

    @Override
    public float m_6651_() {
        return 6.0F;
    }

    @Override
    public float m_6649_() {
        return 0.2F;
    }
}
