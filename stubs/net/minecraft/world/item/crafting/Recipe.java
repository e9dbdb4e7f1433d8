// Stand-in for net.minecraft.world.item.crafting.Recipe: skeleton; members are added as the project uses them.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
