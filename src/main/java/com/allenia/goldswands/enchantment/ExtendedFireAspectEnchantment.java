/*
 * Subclasses FireAspectEnchantment and forwards rarity and slots; its overrides return 5 from
 * m_6586_ and false from m_6592_.
 */
package com.allenia.goldswands.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.FireAspectEnchantment;

public class ExtendedFireAspectEnchantment extends FireAspectEnchantment {
    public ExtendedFireAspectEnchantment(Rarity rarity, EquipmentSlot... slots) {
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
    protected boolean m_5975_(Enchantment other) {
        // Compatible only if the parent agrees and other is not Enchantments.f_44981_.
        return super.m_5975_(other) && other != Enchantments.f_44981_;
    }
}
