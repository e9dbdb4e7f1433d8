/*
 * Supplies the fixed armor values for the refined manaite pieces as a single-instance enum.
 * Per-piece defense and durability are looked up from two EnumMaps that the static block fills.
 */
package com.allenia.goldswands.items;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum RefinedManaiteArmorMaterial implements ArmorMaterial {
    INSTANCE;

    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    private static final int DURABILITY_MULTIPLIER = 33;

    static {
        // Defense per armor piece (BOOTS=3, LEGGINGS=6, CHESTPLATE=8, HELMET=3)
        DEFENSE.put(ArmorItem.Type.BOOTS, 3);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 6);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 8);
        DEFENSE.put(ArmorItem.Type.HELMET, 3);

        // Base durability per armor piece, multiplied by DURABILITY_MULTIPLIER (BOOTS=13, LEGGINGS=15, CHESTPLATE=16, HELMET=11)
        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Durability is the piece's base value times 33: boots 429, leggings 495, chestplate 528,
        // helmet 363. A type missing from the map would unbox null and throw; all four pieces are
        // entered above.
        return BASE_DURABILITY.get(type) * DURABILITY_MULTIPLIER;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // A full set adds up to 3 + 6 + 8 + 3 = 20.
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        return 10;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11673_;
    }

    @Override
    public Ingredient m_6230_() {
        // The ingredient matches only the refined manaite ingot item.
        return Ingredient.m_43929_(ModItems.REFINED_MANAITE_INGOT.get());
    }

    @Override
    public String m_6082_() {
        // The name carries the mod's namespace as its prefix.
        return "goldswands:refined_manaite";
    }

    @Override
    public float m_6651_() {
        return 2.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
