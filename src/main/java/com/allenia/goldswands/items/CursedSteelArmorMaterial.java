/*
 * Defines a Cursed Steel armor material as a single enum constant. Defense comes straight from a
 * slot map. Durability is computed from a per-slot base map times a fixed multiplier. The repair
 * ingredient is looked up lazily from ModItems.
 */
package com.allenia.goldswands.items;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum CursedSteelArmorMaterial implements ArmorMaterial {
    INSTANCE;

    private static final Map<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);
    private static final Map<ArmorItem.Type, Integer> BASE_DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    /**
     * 37.0 × 3.0 = 111.0. Because it is a double, the durability product is computed in floating
     * point before rounding.
     */
    private static final double DURABILITY_MULTIPLIER = 37.0 * 3.0;

    /**
     * Wrapping the ModItems.CURSED_ENTRAPMENT_SCRAP lookup in LazyLoadedValue keeps it out of enum
     * construction. The lookup first runs when m_6230_ is called.
     */
    private final LazyLoadedValue<Ingredient> repairIngredient =
            new LazyLoadedValue<>(() -> Ingredient.m_43929_(ModItems.CURSED_ENTRAPMENT_SCRAP.get()));

    static {
        // Defense over a full set totals 30: 4 + 9 + 12 + 5.
        DEFENSE.put(ArmorItem.Type.BOOTS, 4);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 9);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 12);
        DEFENSE.put(ArmorItem.Type.HELMET, 5);

        // Vanilla base durability: BOOTS=13, LEGGINGS=15, CHESTPLATE=16, HELMET=11.
        BASE_DURABILITY.put(ArmorItem.Type.BOOTS, 13);
        BASE_DURABILITY.put(ArmorItem.Type.LEGGINGS, 15);
        BASE_DURABILITY.put(ArmorItem.Type.CHESTPLATE, 16);
        BASE_DURABILITY.put(ArmorItem.Type.HELMET, 11);
    }

    /**
     * Example: the chestplate gives 16 × 111.0 = 1776.0, rounded to 1776. The helmet gives 1221,
     * leggings 1665 and boots 1443. Every base is a whole number, so the rounding never changes
     * these results.
     */
    @Override
    public int m_266425_(ArmorItem.Type type) {
        // 3x netherite durability (111x the base, rounded).
        return (int) Math.round(BASE_DURABILITY.get(type) * DURABILITY_MULTIPLIER);
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Unlike durability, defense is returned with no multiplier.
        return DEFENSE.get(type);
    }

    @Override
    public int m_6646_() {
        // Enchantability is a single constant, not looked up per slot.
        return 15; // Netherite's enchantability.
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11679_;
    }

    @Override
    public Ingredient m_6230_() {
        return repairIngredient.m_13971_();
    }

    @Override
    public String m_6082_() {
        // The name carries the goldswands namespace prefix.
        return "goldswands:cursed_steel";
    }

    @Override
    public float m_6651_() {
        return 6.0f; // Twice netherite's toughness.
    }

    @Override
    public float m_6649_() {
        return 0.2f; // Twice netherite's knockback resistance.
    }
}
