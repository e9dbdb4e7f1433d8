// Stand-in for Minecraft's FishingSpeedEnchantment: the vanilla Lure enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class FishingSpeedEnchantment extends Enchantment {
    public FishingSpeedEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot... slots) { super(rarity, category, slots); }

    @Override public int m_6586_() { return 3; }
}
