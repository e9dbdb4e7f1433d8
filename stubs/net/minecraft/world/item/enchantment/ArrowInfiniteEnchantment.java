// Stand-in for Minecraft's ArrowInfiniteEnchantment: the vanilla Infinity enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class ArrowInfiniteEnchantment extends Enchantment {
    public ArrowInfiniteEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.BOW, slots); }

    @Override public int m_6586_() { return 1; }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44962_; }
}
