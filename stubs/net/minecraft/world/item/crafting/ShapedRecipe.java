// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (mirrored too) giving a result; JSON (no result nbt) and network serializer as in the game.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final int width, height;
    final NonNullList<Ingredient> recipeItems;
    final ItemStack result;
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> items, ItemStack result, boolean showNotification) {
        this.id = id; this.group = group; this.category = category; this.width = width; this.height = height;
        this.recipeItems = items; this.result = result; this.showNotification = showNotification;
    }
    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> items, ItemStack result) {
        this(id, group, category, width, height, items, result, true);
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    public boolean m_271738_() { return showNotification; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    public int m_44220_() { return width; }
    public int m_44221_() { return height; }

    @Override public boolean m_5818_(Container c, Level level) { return c instanceof CraftingContainer cc && m_5818_(cc, level); }
    public boolean m_5818_(CraftingContainer c, Level level) {
        for (int x = 0; x <= c.m_39347_() - width; x++)
            for (int y = 0; y <= c.m_39346_() - height; y++)
                if (matches(c, x, y, true) || matches(c, x, y, false)) return true;
        return false;
    }
    public boolean matches(CraftingContainer c, Level level) { return m_5818_(c, level); }

    private boolean matches(CraftingContainer c, int ox, int oy, boolean mirrored) {
        for (int i = 0; i < c.m_39347_(); i++)
            for (int j = 0; j < c.m_39346_(); j++) {
                int k = i - ox, l = j - oy;
                Ingredient ing = Ingredient.f_43901_;
                if (k >= 0 && l >= 0 && k < width && l < height)
                    ing = recipeItems.get(mirrored ? width - k - 1 + l * width : k + l * width);
                if (!ing.test(c.m_8020_(i + j * c.m_39347_()))) return false;
            }
        return true;
    }

    @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return c instanceof CraftingContainer cc ? m_5874_(cc, access) : result.m_41777_(); }
    public ItemStack m_5874_(CraftingContainer c, RegistryAccess access) { return m_8043_(access).m_41777_(); }
    public ItemStack assemble(CraftingContainer c, RegistryAccess access) { return m_5874_(c, access); }

    @Override public NonNullList<ItemStack> m_7457_(Container c) { return c instanceof CraftingContainer cc ? getRemainingItems(cc) : remainders(c); }
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer c) { return remainders(c); }

    private static NonNullList<ItemStack> remainders(Container c) {
        NonNullList<ItemStack> out = NonNullList.m_122780_(c.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < out.size(); i++) if (c.m_8020_(i).hasCraftingRemainingItem()) out.set(i, c.m_8020_(i).getCraftingRemainingItem());
        return out;
    }

    // ---- JSON helpers (the game's static helpers of this class)
    public static ItemStack m_151274_(JsonObject o) {
        Item item = Ingredient.itemById(o.get("item").getAsString());
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        ItemStack stack = new ItemStack(item, count);
        if (o.has("nbt")) throw new JsonSyntaxException("Result nbt is not read by the stand-in");
        return stack;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc", CraftingBookCategory.MISC);
            Map<String, Ingredient> key = new HashMap<>();
            key.put(" ", Ingredient.f_43901_);
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                if (e.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "' is an invalid symbol (must be 1 character only).");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                key.put(e.getKey(), Ingredient.m_43917_(e.getValue()));
            }
            JsonArray rows = json.getAsJsonArray("pattern");
            String[] pattern = new String[rows.size()];
            for (int i = 0; i < pattern.length; i++) pattern[i] = rows.get(i).getAsString();
            // Width comes from the first row alone and rows are not trimmed; the game strips blank
            // outer rows and columns and rejects an empty pattern, rows of unequal width, more
            // rows or columns than the grid allows, and unused key symbols. Here a shorter later
            // row fails in substring with StringIndexOutOfBoundsException.
            int w = pattern.length == 0 ? 0 : pattern[0].length(), h = pattern.length;
            NonNullList<Ingredient> items = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
            for (int r = 0; r < h; r++)
                for (int col = 0; col < w; col++) {
                    String s = pattern[r].substring(col, col + 1);
                    Ingredient ing = key.get(s);
                    if (ing == null) throw new JsonSyntaxException("Pattern references symbol '" + s + "' but it's not defined in the key");
                    items.set(col + w * r, ing);
                }
            ItemStack result = m_151274_(json.getAsJsonObject("result"));
            boolean notify = !json.has("show_notification") || json.get("show_notification").getAsBoolean();
            return new ShapedRecipe(id, group, category, w, h, items, result, notify);
        }
        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int w = buf.m_130242_(), h = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory category = buf.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> items = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.m_43940_(buf));
            ItemStack result = buf.m_130267_();
            boolean notify = buf.readBoolean();
            return new ShapedRecipe(id, group, category, w, h, items, result, notify);
        }
        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe r) {
            buf.m_130130_(r.width); buf.m_130130_(r.height);
            buf.m_130070_(r.group);
            buf.m_130068_(r.category);
            for (Ingredient i : r.recipeItems) i.m_43923_(buf);
            buf.m_130055_(r.result);
            buf.writeBoolean(r.showNotification);
        }
    }
}
