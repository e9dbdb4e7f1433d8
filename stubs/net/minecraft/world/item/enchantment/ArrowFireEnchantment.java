// Stand-in for Minecraft's ArrowFireEnchantment: the vanilla Flame enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class ArrowFireEnchantment extends Enchantment {
    public ArrowFireEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.BOW, slots); }

    @Override public int m_6586_() { return 1; }
}
