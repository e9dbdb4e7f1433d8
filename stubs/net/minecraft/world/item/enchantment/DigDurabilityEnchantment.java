// Stand-in for Minecraft's DigDurabilityEnchantment: the vanilla Unbreaking enchantment's category, level range and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class DigDurabilityEnchantment extends Enchantment {
    public DigDurabilityEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.BREAKABLE, slots); }

    @Override public int m_6586_() { return 3; }

    /** True when Unbreaking saves the stack from one point of damage (armour keeps 60% of hits). */
    public static boolean m_220282_(ItemStack stack, int level, RandomSource random) {
        if (stack.m_41720_() instanceof ArmorItem && random.m_188501_() < 0.6F) return false;
        return random.m_188503_(level + 1) > 0;
    }
}
