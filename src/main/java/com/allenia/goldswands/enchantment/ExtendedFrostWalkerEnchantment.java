/*
 * Subclasses FrostWalkerEnchantment; m_6586_ returns 5 and m_6592_ returns false, and m_5975_ runs
 * three checks in order, stopping at the first refusal.
 */
package com.allenia.goldswands.enchantment;

import com.allenia.goldswands.items.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.FrostWalkerEnchantment;

public class ExtendedFrostWalkerEnchantment extends FrostWalkerEnchantment {
    public ExtendedFrostWalkerEnchantment(Rarity rarity, EquipmentSlot... slots) {
        super(rarity, slots);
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
        if (!super.m_5975_(other)) {
            return false;
        }
        // Enchantments.f_44974_ is refused regardless of registry state.
        if (other == Enchantments.f_44974_) {
            return false;
        }
        // DEPTH_STRIDER_V is compared only when isPresent() is true, so get() is never called on
        // an absent entry; ExtendedDepthStriderEnchantment refuses FROST_WALKER_V likewise, so the
        // exclusion holds from both sides.
        return !ModEnchantments.DEPTH_STRIDER_V.isPresent() || other != ModEnchantments.DEPTH_STRIDER_V.get();
    }
}
