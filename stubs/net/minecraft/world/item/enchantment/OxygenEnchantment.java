// Stand-in for Minecraft's OxygenEnchantment: the vanilla Respiration enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class OxygenEnchantment extends Enchantment {
    public OxygenEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_HEAD, slots); }

    @Override public int m_6586_() { return 3; }
}
