// Stand-in for Minecraft's Ingredient: a test on stacks by listed items or an item tag; JSON and network forms as in the game.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private final List<Value> values;
    private ItemStack[] itemStacks;

    protected Ingredient(List<Value> values) { this.values = values; }

    public ItemStack[] m_43908_() {
        if (itemStacks == null) {
            List<ItemStack> out = new ArrayList<>();
            for (Value v : values) for (ItemStack s : v.items()) if (out.stream().noneMatch(o -> ItemStack.m_150942_(o, s))) out.add(s);
            itemStacks = out.toArray(new ItemStack[0]);
        }
        return itemStacks;
    }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.m_41619_();
        for (ItemStack s : m_43908_()) if (s.m_150930_(stack.m_41720_())) return true;
        return false;
    }
    public boolean m_43947_() { return values.isEmpty(); }

    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack s : items) buf.m_130055_(s);
    }
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Value> vs = new ArrayList<>();
        for (int i = 0; i < n; i++) vs.add(new ItemValue(buf.m_130267_()));
        return new Ingredient(vs);
    }

    public static Ingredient m_43921_(ItemStack... stacks) { return new Ingredient(Arrays.stream(stacks).filter(s -> !s.m_41619_()).map(s -> (Value) new ItemValue(s)).toList()); }
    public static Ingredient m_43929_(ItemLike... items) { return m_43921_(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new)); }
    public static Ingredient m_204132_(TagKey<Item> tag) { return new Ingredient(List.of(new TagValue(tag))); }

    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject()) return new Ingredient(List.of(valueFromJson(json.getAsJsonObject())));
        if (json.isJsonArray()) {
            JsonArray a = json.getAsJsonArray();
            if (a.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            List<Value> vs = new ArrayList<>();
            // An array entry that is not an object throws Gson's IllegalStateException here, where
            // the game reports a JsonSyntaxException.
            for (JsonElement e : a) vs.add(valueFromJson(e.getAsJsonObject()));
            return new Ingredient(vs);
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    private static Value valueFromJson(JsonObject o) {
        if (o.has("item") && o.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (o.has("item")) return new ItemValue(new ItemStack(itemById(o.get("item").getAsString())));
        if (o.has("tag")) return new TagValue(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())));
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    /** The item with this id; unknown ids are a JSON error as in the game. */
    static Item itemById(String id) {
        Item item = Items.byId(new ResourceLocation(id));
        if (item == Items.f_41852_) throw new JsonSyntaxException("Unknown item '" + id + "'");
        return item;
    }

    interface Value {
        List<ItemStack> items();
    }

    record ItemValue(ItemStack stack) implements Value {
        @Override public List<ItemStack> items() { return List.of(stack); }
    }

    record TagValue(TagKey<Item> tag) implements Value {
        @Override public List<ItemStack> items() {
            List<ItemStack> out = new ArrayList<>();
            for (Item i : ForgeRegistries.ITEMS.tags().getTag(tag)) out.add(new ItemStack(i));
            return out;
        }
    }
}
