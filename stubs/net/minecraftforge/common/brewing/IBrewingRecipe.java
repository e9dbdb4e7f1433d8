// Stand-in for net.minecraftforge.common.brewing.IBrewingRecipe: skeleton; members are added as the project uses them.
package net.minecraftforge.common.brewing;

public interface IBrewingRecipe {
}
