// Stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory: skeleton; members are added as the project uses them.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory {
}
