// Stand-in for Minecraft's SoulSpeedEnchantment: the vanilla Soul Speed (no speed on soul blocks) enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class SoulSpeedEnchantment extends Enchantment {
    public SoulSpeedEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_FEET, slots); }

    @Override public int m_6586_() { return 3; }
    @Override public boolean m_6591_() { return true; }

    @Override public boolean m_6592_() { return false; }
    @Override public boolean m_6594_() { return false; }
}
