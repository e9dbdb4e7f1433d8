/*
 * Subclasses LootBonusEnchantment for whatever category the caller picks, and excludes one
 * enchantment chosen by the caller instead of a hard-coded one. m_6586_ returns 5 and m_6592_
 * returns false.
 */
package com.allenia.goldswands.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.LootBonusEnchantment;

public class ExtendedLootBonusEnchantment extends LootBonusEnchantment {
    /**
     * Set once at construction, so the same class can serve several categories, each with its own
     * counterpart to exclude.
     */
    private final Enchantment vanillaCounterpart;

    public ExtendedLootBonusEnchantment(
            Rarity rarity,
            EnchantmentCategory category,
            Enchantment vanillaCounterpart,
            EquipmentSlot... slots
    ) {
        super(rarity, category, slots);
        this.vanillaCounterpart = vanillaCounterpart;
    }

    @Override
    public int m_6586_() {
        return 5;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    public boolean m_5975_(Enchantment other) {
        // After the parent's check passes, rejects exactly the instance given to the constructor,
        // compared by reference.
        return super.m_5975_(other) && other != vanillaCounterpart;
    }
}
