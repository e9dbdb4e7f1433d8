// Stand-in for Minecraft's MendingEnchantment: the vanilla Mending enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class MendingEnchantment extends Enchantment {
    public MendingEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.BREAKABLE, slots); }

    @Override public int m_6586_() { return 1; }
    @Override public boolean m_6591_() { return true; }
}
