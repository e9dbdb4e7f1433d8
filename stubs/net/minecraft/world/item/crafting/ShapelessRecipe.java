// Stand-in for Minecraft's ShapelessRecipe: a bag of ingredients, each used once in any grid position, giving a result; read from recipe JSON and the network by its serializer.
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
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44077_; }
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

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override public ShapelessRecipe m_6729_(ResourceLocation id, com.google.gson.JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc", CraftingBookCategory.MISC);
            NonNullList<Ingredient> items = NonNullList.m_122779_();
            for (com.google.gson.JsonElement e : json.getAsJsonArray("ingredients")) {
                Ingredient ing = Ingredient.m_43917_(e);
                if (!ing.m_43947_()) items.add(ing);
            }
            if (items.isEmpty()) throw new com.google.gson.JsonParseException("No ingredients for shapeless recipe");
            if (items.size() > 9) throw new com.google.gson.JsonParseException("Too many ingredients for shapeless recipe");
            return new ShapelessRecipe(id, group, category, ShapedRecipe.m_151274_(json.getAsJsonObject("result")), items);
        }
        @Override public ShapelessRecipe m_8005_(ResourceLocation id, net.minecraft.network.FriendlyByteBuf buf) {
            String group = buf.m_130277_();
            CraftingBookCategory category = buf.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> items = NonNullList.m_122780_(buf.m_130242_(), Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.m_43940_(buf));
            return new ShapelessRecipe(id, group, category, buf.m_130267_(), items);
        }
        @Override public void m_6178_(net.minecraft.network.FriendlyByteBuf buf, ShapelessRecipe r) {
            buf.m_130070_(r.group);
            buf.m_130068_(r.category);
            buf.m_130130_(r.ingredients.size());
            for (Ingredient i : r.ingredients) i.m_43923_(buf);
            buf.m_130055_(r.result);
        }
    }
}
