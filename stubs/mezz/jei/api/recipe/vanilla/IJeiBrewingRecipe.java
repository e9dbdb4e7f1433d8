// Stand-in for mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe: skeleton; members are added as the project uses them.
package mezz.jei.api.recipe.vanilla;

public class IJeiBrewingRecipe {
}
