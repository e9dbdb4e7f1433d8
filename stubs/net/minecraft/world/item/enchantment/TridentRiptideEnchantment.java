// Stand-in for Minecraft's TridentRiptideEnchantment: the vanilla Riptide enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class TridentRiptideEnchantment extends Enchantment {
    public TridentRiptideEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.TRIDENT, slots); }

    @Override public int m_6586_() { return 3; }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44955_ && other != Enchantments.f_44958_; }
}
