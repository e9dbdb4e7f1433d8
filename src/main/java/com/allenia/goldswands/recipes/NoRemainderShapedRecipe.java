/*
 * Turns a vanilla shaped recipe into a subclass whose getRemainingItems returns only empty stacks,
 * so a craft consumes every input and puts nothing back in the grid. Its Serializer lets
 * RecipeSerializer.f_44076_ parse JSON or network data into a ShapedRecipe and then copies that
 * into this class. Writing reuses the same serializer, because this class keeps the parent's
 * fields unchanged.
 */
package com.allenia.goldswands.recipes;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** Wraps a vanilla ShapedRecipe but leaves no remaining items (such as containers) in the grid after crafting. */
public class NoRemainderShapedRecipe extends ShapedRecipe {

    public NoRemainderShapedRecipe(ShapedRecipe base) {
        // Copies each field of base through its accessors; base itself is not kept afterwards.
        super(base.m_6423_(), base.m_6076_(), base.m_245232_(), base.m_44220_(),
              base.m_44221_(), base.m_7527_(), base.m_8043_(null), base.m_271738_());
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        // Builds one entry per grid slot, all set to ItemStack.f_41583_; for example, a 3x3 grid
        // gets a list of 9.
        return NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.SHAPED_NO_REMAINDER.get();
    }

    public static class Serializer implements RecipeSerializer<NoRemainderShapedRecipe> {
        @Override
        public NoRemainderShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new NoRemainderShapedRecipe(RecipeSerializer.f_44076_.m_6729_(id, json));
        }

        @Override
        public NoRemainderShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new NoRemainderShapedRecipe(RecipeSerializer.f_44076_.m_8005_(id, buf));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, NoRemainderShapedRecipe recipe) {
            RecipeSerializer.f_44076_.m_6178_(buf, recipe);
        }
    }
}
