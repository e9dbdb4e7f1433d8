// Stand-in for Minecraft's ShapelessRecipe: a bag of ingredients, each used once in any grid position, giving a result; it has no serializer in the stand-in (never loaded from data).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id; this.group = group; this.category = category; this.result = result; this.ingredients = ingredients;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return null; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public boolean m_8004_(int w, int h) { return w * h >= ingredients.size(); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return result.m_41777_(); }

    /** True when the non-empty stacks can be paired one to one with the ingredients. */
    @Override public boolean m_5818_(Container c, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < c.m_6643_(); i++) if (!c.m_8020_(i).m_41619_()) stacks.add(c.m_8020_(i));
        if (stacks.size() != ingredients.size()) return false;
        return assign(stacks, new boolean[ingredients.size()], 0);
    }

    private boolean assign(List<ItemStack> stacks, boolean[] used, int i) {
        if (i == stacks.size()) return true;
        for (int j = 0; j < ingredients.size(); j++)
            if (!used[j] && ingredients.get(j).test(stacks.get(i))) {
                used[j] = true;
                if (assign(stacks, used, i + 1)) return true;
                used[j] = false;
            }
        return false;
    }
}
