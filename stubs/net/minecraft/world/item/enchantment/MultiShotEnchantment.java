// Stand-in for Minecraft's MultiShotEnchantment: the vanilla Multishot enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class MultiShotEnchantment extends Enchantment {
    public MultiShotEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.CROSSBOW, slots); }

    @Override public int m_6586_() { return 1; }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44961_; }
}
