// Stand-in for net.minecraft.world.inventory.tooltip.TooltipComponent: skeleton; members are added as the project uses them.
package net.minecraft.world.inventory.tooltip;

public class TooltipComponent {
}
