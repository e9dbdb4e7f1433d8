/*
 * Defines a copper armor material as a single enum constant. Per-slot defense and durability sit
 * in static EnumMaps that are filled once when the class loads and read by the overridden lookups.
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

public enum CopperArmorMaterial implements ArmorMaterial {
    INSTANCE;

    /**
     * Defense over a full set totals 10: 2 + 4 + 3 + 1.
     */
    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> DURABILITY = new EnumMap<>(ArmorItem.Type.class);

    static {
        DEFENSE.put(ArmorItem.Type.HELMET, 2);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 4);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 3);
        DEFENSE.put(ArmorItem.Type.BOOTS, 1);

        // Vanilla base durability multiplied by 11.
        DURABILITY.put(ArmorItem.Type.HELMET, 11 * 11);      // 121
        // The chestplate has the highest durability: 16 × 11 = 176.
        DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16 * 11);  // 176
        DURABILITY.put(ArmorItem.Type.LEGGINGS, 15 * 11);    // 165
        DURABILITY.put(ArmorItem.Type.BOOTS, 13 * 11);       // 143
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // The map value is unboxed directly, so each slot passed in must be one of the four put
        // into DURABILITY and DEFENSE above.
        return DURABILITY.get(type);
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        // A fixed value of 8 for every slot.
        return 8;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11675_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(Items.f_151052_);
    }

    @Override
    public String m_6082_() {
        // The name carries the goldswands namespace prefix.
        return "goldswands:copper";
    }

    @Override
    public float m_6651_() {
        return 0.0f; // No toughness.
    }

    @Override
    public float m_6649_() {
        // Returns 0.0f, the same as m_6651_ above.
        return 0.0f;
    }
}
