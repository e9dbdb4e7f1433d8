// Stand-in for Minecraft's SweepingEdgeEnchantment: the vanilla Sweeping Edge enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class SweepingEdgeEnchantment extends Enchantment {
    public SweepingEdgeEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEAPON, slots); }

    @Override public int m_6586_() { return 3; }

    public static float m_44996_(int level) { return 1.0F - 1.0F / (level + 1); }
}
