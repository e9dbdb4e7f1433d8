// Stand-in for Minecraft's SmeltingRecipe: one ingredient in slot 0 gives a result, with experience and cooking time; read from `minecraft:smelting` recipe JSON and the network by its serializer.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final String group;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(ResourceLocation id, String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.id = id; this.group = group; this.ingredient = ingredient; this.result = result; this.experience = experience; this.cookingTime = cookingTime;
    }

    public int m_43753_() { return cookingTime; }
    @Override public boolean m_5818_(Container c, Level level) { return ingredient.test(c.m_8020_(0)); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return result.m_41777_(); }
    @Override public boolean m_8004_(int w, int h) { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SMELTING; }
    @Override public RecipeType<?> m_6671_() { return RecipeType.f_44108_; }
    @Override public String m_6076_() { return group; }
    @Override public NonNullList<Ingredient> m_7527_() { NonNullList<Ingredient> l = NonNullList.m_122779_(); l.add(ingredient); return l; }

    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /** ingredient, result (an item id or an object), experience and cookingtime (200 when absent). */
        @Override public SmeltingRecipe m_6729_(ResourceLocation id, com.google.gson.JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
            com.google.gson.JsonElement r = json.get("result");
            ItemStack result = r.isJsonObject() ? ShapedRecipe.m_151274_(r.getAsJsonObject())
                    : new ItemStack(Ingredient.itemById(r.getAsString()));
            float xp = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
            int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
            return new SmeltingRecipe(id, group, ingredient, result, xp, time);
        }
        @Override public SmeltingRecipe m_8005_(ResourceLocation id, net.minecraft.network.FriendlyByteBuf buf) {
            return new SmeltingRecipe(id, buf.m_130277_(), Ingredient.m_43940_(buf), buf.m_130267_(), buf.readFloat(), buf.m_130242_());
        }
        /**
         * Minecraft's cooking serializer writes a cooking-book category enum right after the
         * group, and reads it back in the same place. This stub has no category, so its packet
         * layout lacks that enum.
         */
        @Override public void m_6178_(net.minecraft.network.FriendlyByteBuf buf, SmeltingRecipe r) {
            buf.m_130070_(r.group);
            r.ingredient.m_43923_(buf);
            buf.m_130055_(r.result);
            buf.writeFloat(r.experience);
            buf.m_130130_(r.cookingTime);
        }
    }
}
