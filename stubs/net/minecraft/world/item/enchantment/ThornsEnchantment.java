// Stand-in for Minecraft's ThornsEnchantment: the vanilla Thorns (the counter-hit is left to the subclass) enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;

public class ThornsEnchantment extends Enchantment {
    public ThornsEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_CHEST, slots); }

    @Override public int m_6586_() { return 3; }

    public static boolean m_220316_(int level, RandomSource random) { return level > 0 && random.m_188501_() < 0.15F * level; }
    public static int m_220319_(int level, RandomSource random) { return level > 10 ? level - 10 : 1 + random.m_188503_(4); }
}
