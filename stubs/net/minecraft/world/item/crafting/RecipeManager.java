// Stand-in for net.minecraft.world.item.crafting.RecipeManager: skeleton; members are added as the project uses them.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
