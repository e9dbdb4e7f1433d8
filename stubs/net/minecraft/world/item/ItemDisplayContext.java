// Stand-in for net.minecraft.world.item.ItemDisplayContext: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public enum ItemDisplayContext {
}
