// Stand-in for net.minecraft.world.item.DyeColor: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public enum DyeColor {
}
