// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: makes a code-defined crafting recipe from its id and category.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }

    @Override public T m_6729_(ResourceLocation id, JsonObject json) {
        String cat = json.has("category") ? json.get("category").getAsString() : "misc";
        return constructor.m_247474_(id, CraftingBookCategory.byName(cat, CraftingBookCategory.MISC));
    }
    @Override public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return constructor.m_247474_(id, buf.m_130066_(CraftingBookCategory.class)); }
    @Override public void m_6178_(FriendlyByteBuf buf, T recipe) { buf.m_130068_(recipe.m_245232_()); }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T m_247474_(ResourceLocation id, CraftingBookCategory category);
    }
}
