// Stand-in for net.minecraft.world.item.enchantment.OxygenEnchantment: skeleton; members are added as the project uses them.
package net.minecraft.world.item.enchantment;

public class OxygenEnchantment {
}
