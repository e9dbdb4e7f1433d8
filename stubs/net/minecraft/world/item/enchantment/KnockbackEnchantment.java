// Stand-in for Minecraft's KnockbackEnchantment: the vanilla Knockback enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class KnockbackEnchantment extends Enchantment {
    public KnockbackEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEAPON, slots); }

    @Override public int m_6586_() { return 2; }
}
