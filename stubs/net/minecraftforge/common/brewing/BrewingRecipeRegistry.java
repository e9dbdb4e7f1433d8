// Stand-in for net.minecraftforge.common.brewing.BrewingRecipeRegistry: skeleton; members are added as the project uses them.
package net.minecraftforge.common.brewing;

public class BrewingRecipeRegistry {
}
