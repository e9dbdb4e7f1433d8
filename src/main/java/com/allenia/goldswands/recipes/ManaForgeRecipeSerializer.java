/*
 * Turns recipe data into ManaForgeRecipe instances in two ways: from a JSON object with top,
 * bottom and result plus an optional cookingtime, and from a network buffer filled by m_6178_. The
 * buffer read and write must keep the same field order (top, bottom, result, cooking time), or the
 * reading side takes each field from the wrong bytes.
 */
package com.allenia.goldswands.recipes;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class ManaForgeRecipeSerializer implements RecipeSerializer<ManaForgeRecipe> {
    private static final int DEFAULT_COOKING_TIME = 200;

    @Override
    public ManaForgeRecipe m_6729_(ResourceLocation id, JsonObject json) {
        Ingredient top = Ingredient.m_43917_(GsonHelper.m_13930_(json, "top"));
        Ingredient bottom = Ingredient.m_43917_(GsonHelper.m_13930_(json, "bottom"));
        ItemStack result = itemStackFromJson(GsonHelper.m_13930_(json, "result"));
        // A JSON object without cookingtime gets DEFAULT_COOKING_TIME, which is 200.
        int cookingTime = GsonHelper.m_13824_(json, "cookingtime", DEFAULT_COOKING_TIME);
        return new ManaForgeRecipe(id, top, bottom, result, cookingTime);
    }

    private static ItemStack itemStackFromJson(JsonObject json) {
        String itemId = GsonHelper.m_13906_(json, "item");
        // count is optional, so a result object holding only item gives a stack of 1.
        int count = GsonHelper.m_13824_(json, "count", 1);
        net.minecraft.world.item.Item item =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        return new ItemStack(item, count);
    }

    @Override
    public ManaForgeRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        Ingredient top = Ingredient.m_43940_(buf);
        Ingredient bottom = Ingredient.m_43940_(buf);
        ItemStack result = buf.m_130267_();
        // Reads exactly in the order m_6178_ writes: two ingredients, then the stack, then the
        // time.
        int cookingTime = buf.m_130242_();
        return new ManaForgeRecipe(id, top, bottom, result, cookingTime);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, ManaForgeRecipe recipe) {
        recipe.getTop().m_43923_(buf);
        recipe.getBottom().m_43923_(buf);
        buf.m_130055_(recipe.m_8043_(null));
        // Written last, matching m_8005_, which reads it after the result stack.
        buf.m_130130_(recipe.getCookingTime());
    }
}
