// Stand-in for mezz.jei.api.recipe.RecipeType: skeleton; members are added as the project uses them.
package mezz.jei.api.recipe;

public class RecipeType<T> {
}
