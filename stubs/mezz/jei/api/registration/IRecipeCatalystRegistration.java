// Stand-in for JEI's IRecipeCatalystRegistration: a plugin names the items that craft each recipe type here.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);

    default void addRecipeCatalyst(ItemLike ingredient, RecipeType<?>... recipeTypes) {
        addRecipeCatalyst(new ItemStack(ingredient), recipeTypes);
    }
}
