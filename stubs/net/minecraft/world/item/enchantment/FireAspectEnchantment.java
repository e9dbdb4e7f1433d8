// Stand-in for Minecraft's FireAspectEnchantment: the vanilla Fire Aspect enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class FireAspectEnchantment extends Enchantment {
    public FireAspectEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEAPON, slots); }

    @Override public int m_6586_() { return 2; }
}
