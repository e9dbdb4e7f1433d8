// Stand-in for Minecraft's VanishingCurseEnchantment: the vanilla Curse of Vanishing enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class VanishingCurseEnchantment extends Enchantment {
    public VanishingCurseEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.VANISHABLE, slots); }

    @Override public int m_6586_() { return 1; }
    @Override public boolean m_6591_() { return true; }
    @Override public boolean m_6589_() { return true; }
}
