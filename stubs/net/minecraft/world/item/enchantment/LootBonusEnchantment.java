// Stand-in for Minecraft's LootBonusEnchantment: the vanilla Looting/Fortune/Luck of the Sea enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class LootBonusEnchantment extends Enchantment {
    public LootBonusEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot... slots) { super(rarity, category, slots); }

    @Override public int m_6586_() { return 3; }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44985_; }
}
