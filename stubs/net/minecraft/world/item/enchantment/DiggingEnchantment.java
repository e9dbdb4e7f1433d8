// Stand-in for Minecraft's DiggingEnchantment: the vanilla Efficiency enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class DiggingEnchantment extends Enchantment {
    public DiggingEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.DIGGER, slots); }

    @Override public int m_6586_() { return 5; }
}
