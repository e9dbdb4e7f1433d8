// Stand-in for Forge's BrewingRecipeRegistry: the added brewing recipes, asked in order for an output, for valid inputs and ingredients, and to brew a stand's bottles (the vanilla potion mixes are not kept).
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> recipes = new ArrayList<>();

    public static boolean addRecipe(IBrewingRecipe recipe) { return recipes.add(recipe); }

    public static boolean addRecipe(net.minecraft.world.item.crafting.Ingredient input, net.minecraft.world.item.crafting.Ingredient ingredient, ItemStack output) {
        return addRecipe(new BrewingRecipe(input, ingredient, output));
    }

    /** The output of the first recipe that takes this input and ingredient, or the empty stack. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.m_41619_() || input.m_41613_() != 1 || ingredient.m_41619_()) return ItemStack.f_41583_;
        for (IBrewingRecipe r : recipes) {
            if (!r.isInput(input) || !r.isIngredient(ingredient)) continue;
            ItemStack out = r.getOutput(input, ingredient);
            if (!out.m_41619_()) return out;
        }
        return ItemStack.f_41583_;
    }

    /** Whether any recipe takes this stack as its bottle. */
    public static boolean isValidInput(ItemStack stack) {
        for (IBrewingRecipe r : recipes) if (r.isInput(stack)) return true;
        return false;
    }

    /** Whether any recipe takes this stack as its ingredient. */
    public static boolean isValidIngredient(ItemStack stack) {
        for (IBrewingRecipe r : recipes) if (r.isIngredient(stack)) return true;
        return false;
    }

    /** Whether the ingredient turns at least one of the given bottle slots into something. */
    public static boolean canBrew(net.minecraft.core.NonNullList<ItemStack> inputs, ItemStack ingredient, int[] slots) {
        if (ingredient.m_41619_()) return false;
        for (int i : slots) if (!getOutput(inputs.get(i), ingredient).m_41619_()) return true;
        return false;
    }

    /** Replaces each bottle slot that has an output with that output. */
    public static void brewPotions(net.minecraft.core.NonNullList<ItemStack> inputs, ItemStack ingredient, int[] slots) {
        for (int i : slots) {
            ItemStack out = getOutput(inputs.get(i), ingredient);
            if (!out.m_41619_()) inputs.set(i, out);
        }
    }
}
