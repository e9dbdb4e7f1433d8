// Stand-in for JEI's IJeiBrewingRecipe: a brewing stand recipe shown by JEI (ingredients, potion in and out).
package mezz.jei.api.recipe.vanilla;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IJeiBrewingRecipe {
    List<ItemStack> getIngredients();

    List<ItemStack> getPotionInputs();

    ItemStack getPotionOutput();

    ResourceLocation getUid();
}
