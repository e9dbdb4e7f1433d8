// Stand-in for Minecraft's QuickChargeEnchantment: the vanilla Quick Charge enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class QuickChargeEnchantment extends Enchantment {
    public QuickChargeEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.CROSSBOW, slots); }

    @Override public int m_6586_() { return 3; }
}
