// Stand-in for net.minecraft.client.gui.screens.inventory.EnchantmentNames: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.screens.inventory;

public class EnchantmentNames {
}
