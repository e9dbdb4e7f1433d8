// Stand-in for net.minecraft.world.inventory.tooltip.BundleTooltip: skeleton; members are added as the project uses them.
package net.minecraft.world.inventory.tooltip;

public class BundleTooltip {
}
