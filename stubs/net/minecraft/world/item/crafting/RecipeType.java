// Stand-in for Minecraft's RecipeType: a named kind of recipe.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /** The vanilla recipe types by id (also entered into the recipe type registry). */
    Map<ResourceLocation, RecipeType<?>> VANILLA = new LinkedHashMap<>();

    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    RecipeType<Recipe<?>> f_44113_ = m_44119_("smithing");

    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        RecipeType<T> t = simple(new ResourceLocation("minecraft", name));
        VANILLA.put(new ResourceLocation("minecraft", name), t);
        net.minecraftforge.registries.ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", name), t);
        return t;
    }

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() { @Override public String toString() { return id.toString(); } };
    }
}
