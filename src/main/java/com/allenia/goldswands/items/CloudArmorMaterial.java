/*
 * Singleton armour material whose values are fixed: the per-piece numbers come from two enum maps
 * filled once in the static block, and the other overrides return constants, a sound, a repair
 * ingredient and a namespaced string. Durability is not stored directly but computed on each call
 * from the base table.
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

public enum CloudArmorMaterial implements ArmorMaterial {
    INSTANCE;

    /**
     * Both maps get an entry for BOOTS, LEGGINGS, CHESTPLATE and HELMET in the static block, and
     * the lookups below unbox without a null check, so a type with no entry would throw.
     */
    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);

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

    // Durability = base × 37.
    private static final int DURABILITY_MULTIPLIER = 37;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Worked values: chestplate 16 × 37 = 592, leggings 555, boots 481, helmet 407.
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
        // The repair ingredient is resolved from the registry object on each call.
        return Ingredient.m_43929_(new ItemLike[]{ModItems.SKY_SHARD.get()});
    }

    @Override
    public String m_6082_() {
        return "goldswands:cloud";
    }

    @Override
    public float m_6651_() {
        return 0;
    }

    @Override
    public float m_6649_() {
        return 0;
    }
}
