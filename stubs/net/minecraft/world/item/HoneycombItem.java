// Stand-in for net.minecraft.world.item.HoneycombItem: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public class HoneycombItem {
}
