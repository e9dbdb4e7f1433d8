// Stand-in for net.minecraft.world.item.crafting.SmithingTransformRecipe: skeleton; members are added as the project uses them.
package net.minecraft.world.item.crafting;

public class SmithingTransformRecipe {
}
