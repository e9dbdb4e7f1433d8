/*
 * Supplies the TNT armor set's stats as a single-constant enum implementing ArmorMaterial;
 * per-piece durability and defense come from two EnumMaps filled once in the static block, and the
 * remaining values are constants.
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
 * Armor material for the TNT armor set.
 */
public enum TntArmorMaterial implements ArmorMaterial {
    INSTANCE;

    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> DURABILITY = new EnumMap<>(ArmorItem.Type.class);

    static {
        // Defense totals 2 + 6 + 5 + 2 = 15 points for a full set.
        DEFENSE.put(ArmorItem.Type.HELMET, 2);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 6);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 5);
        DEFENSE.put(ArmorItem.Type.BOOTS, 2);

        DURABILITY.put(ArmorItem.Type.HELMET, 165);
        DURABILITY.put(ArmorItem.Type.CHESTPLATE, 240);
        DURABILITY.put(ArmorItem.Type.LEGGINGS, 225);
        DURABILITY.put(ArmorItem.Type.BOOTS, 195);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // The map value is unboxed, so a type missing from the static block would make this throw
        // a NullPointerException instead of returning a default.
        return DURABILITY.get(type);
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
        return Ingredient.m_43929_(Items.f_42403_);
    }

    @Override
    public String m_6082_() {
        return "goldswands:tnt";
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
