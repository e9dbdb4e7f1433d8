// Stand-in for Minecraft's BindingCurseEnchantment: the vanilla Curse of Binding enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class BindingCurseEnchantment extends Enchantment {
    public BindingCurseEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEARABLE, slots); }

    @Override public int m_6586_() { return 1; }
    @Override public boolean m_6591_() { return true; }
    @Override public boolean m_6589_() { return true; }
}
