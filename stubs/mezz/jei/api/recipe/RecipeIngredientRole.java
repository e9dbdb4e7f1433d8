// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole: skeleton; members are added as the project uses them.
package mezz.jei.api.recipe;

public class RecipeIngredientRole {
}
