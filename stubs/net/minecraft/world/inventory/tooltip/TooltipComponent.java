// Stand-in for Minecraft's TooltipComponent: extra tooltip content an item offers (not drawn here).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
