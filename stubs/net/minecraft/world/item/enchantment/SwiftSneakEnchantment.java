// Stand-in for Minecraft's SwiftSneakEnchantment: the vanilla Swift Sneak enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class SwiftSneakEnchantment extends Enchantment {
    public SwiftSneakEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_LEGS, slots); }

    @Override public int m_6586_() { return 3; }
    @Override public boolean m_6591_() { return true; }

    @Override public boolean m_6592_() { return false; }
    @Override public boolean m_6594_() { return false; }
}
