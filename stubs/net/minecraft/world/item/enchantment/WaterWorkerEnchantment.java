// Stand-in for Minecraft's WaterWorkerEnchantment: the vanilla Aqua Affinity enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class WaterWorkerEnchantment extends Enchantment {
    public WaterWorkerEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_HEAD, slots); }

    @Override public int m_6586_() { return 1; }
}
