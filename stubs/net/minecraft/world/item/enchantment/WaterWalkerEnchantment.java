// Stand-in for net.minecraft.world.item.enchantment.WaterWalkerEnchantment: skeleton; members are added as the project uses them.
package net.minecraft.world.item.enchantment;

public class WaterWalkerEnchantment {
}
