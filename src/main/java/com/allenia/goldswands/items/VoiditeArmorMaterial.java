/*
 * Provides the single voidite armor material, looked up by armor type in two enum-keyed tables
 * filled once in the static block.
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
 * Voidite armor material. Defense is set per piece; durability is the base
 * value per piece times {@link #DURABILITY_MULTIPLIER}.
 */
public enum VoiditeArmorMaterial implements ArmorMaterial {
    INSTANCE;

    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    /**
     * Durability is the base times 111, rounded: boots 13 gives 1443, leggings 1665, chestplate
     * 1776 and helmet 1221.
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
        // The multiplier is a whole number, so the rounding never changes the product. The cast to
        // int only narrows the long returned by Math.round.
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
        return Ingredient.m_43929_(new ItemLike[]{ModItems.VOIDITE_INGOT.get()});
    }

    @Override
    public String m_6082_() {
        return "goldswands:voidite";
    }

    @Override
    public float m_6651_() {
        return 6.0f;
    }

    @Override
    public float m_6649_() {
        return 0.2f;
    }
}
