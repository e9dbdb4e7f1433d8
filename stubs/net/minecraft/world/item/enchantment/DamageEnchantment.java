// Stand-in for Minecraft's DamageEnchantment: the vanilla Sharpness/Smite/Bane of Arthropods enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class DamageEnchantment extends Enchantment {
    public final int f_44621_;

    public DamageEnchantment(Rarity rarity, int type, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEAPON, slots); this.f_44621_ = type; }

    @Override public int m_6586_() { return 5; }
}
