// Stand-in for mezz.jei.api.recipe.category.IRecipeCategory: skeleton; members are added as the project uses them.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
