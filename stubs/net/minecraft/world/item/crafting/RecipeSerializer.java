// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer: skeleton; members are added as the project uses them.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
