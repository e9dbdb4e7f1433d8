// Stand-in for net.minecraft.world.item.SwordItem: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public class SwordItem {
}
