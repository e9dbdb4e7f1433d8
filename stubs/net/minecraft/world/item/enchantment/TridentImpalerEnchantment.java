// Stand-in for Minecraft's TridentImpalerEnchantment: the vanilla Impaling enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class TridentImpalerEnchantment extends Enchantment {
    public TridentImpalerEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.TRIDENT, slots); }

    @Override public int m_6586_() { return 5; }
}
