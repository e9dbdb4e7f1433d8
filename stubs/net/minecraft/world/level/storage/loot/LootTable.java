// Stand-in for Minecraft's LootTable: pools rolled into stacks (oversized stacks split), then Forge's global loot modifiers; tables read from JSON with item entries.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.common.ForgeHooks;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new ArrayList<>());

    private final List<LootPool> pools;
    private ResourceLocation lootTableId;

    LootTable(List<LootPool> pools) { this.pools = pools; }

    /** Forge: the id the table was loaded under. */
    public ResourceLocation getLootTableId() { return lootTableId; }
    public void setLootTableId(ResourceLocation id) { if (this != f_79105_) lootTableId = id; }
    /** Forge: adds a pool (used by LootTableLoadEvent listeners). */
    public void addPool(LootPool pool) { if (this == f_79105_) throw new IllegalStateException("The empty loot table is shared"); pools.add(pool); }

    /** Splits stacks bigger than their max size into full stacks. */
    public static Consumer<ItemStack> m_246283_(ServerLevel level, Consumer<ItemStack> out) {
        return stack -> {
            if (stack.m_41619_()) return;
            if (stack.m_41613_() < stack.m_41741_()) { out.accept(stack); return; }
            int n = stack.m_41613_();
            while (n > 0) { ItemStack part = stack.m_255036_(Math.min(stack.m_41741_(), n)); n -= part.m_41613_(); out.accept(part); }
        };
    }

    public void m_79131_(LootContext ctx, Consumer<ItemStack> out) { for (LootPool p : pools) p.m_79053_(out, ctx); }
    public void m_79148_(LootContext ctx, Consumer<ItemStack> out) { m_79131_(ctx, m_246283_(ctx.m_78952_(), out)); }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) { return m_230922_(new LootContext.Builder(params).m_287259_(null)); }
    private ObjectArrayList<ItemStack> m_230922_(LootContext ctx) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        m_79148_(ctx, out::add);
        return ForgeHooks.modifyLoot(getLootTableId(), out, ctx);
    }

    public static Builder m_79147_() { return new Builder(); }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        public Builder m_79161_(LootPool.Builder pool) { pools.add(pool.m_79082_()); return this; }
        public LootTable m_79167_() { return new LootTable(pools); }
    }

    /** Reads a loot table file: pools with rolls (number or {min,max}), item entries with weight and random-chance conditions. */
    public static LootTable fromJson(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        if (json.has("pools"))
            for (JsonElement pe : json.getAsJsonArray("pools")) {
                JsonObject p = pe.getAsJsonObject();
                LootPool.Builder b = LootPool.m_79043_().m_165133_(number(p.get("rolls")));
                if (p.has("bonus_rolls")) b.m_165135_(number(p.get("bonus_rolls")));
                for (JsonElement ee : p.getAsJsonArray("entries")) {
                    JsonObject e = ee.getAsJsonObject();
                    String type = e.get("type").getAsString();
                    if (!type.equals("minecraft:item") && !type.equals("item")) throw new JsonParseException("Unsupported loot entry type " + type);
                    ResourceLocation id = new ResourceLocation(e.get("name").getAsString());
                    var item = Items.byId(id);
                    if (item == Items.f_41852_) throw new JsonParseException("Unknown item " + id);
                    LootItem.Builder eb = LootItem.m_79579_(item);
                    if (e.has("weight")) eb.m_79707_(e.get("weight").getAsInt());
                    if (e.has("quality")) eb.m_79711_(e.get("quality").getAsInt());
                    b.m_79076_(eb);
                }
                if (p.has("conditions")) for (JsonElement ce : p.getAsJsonArray("conditions")) b.m_79080_(condition(ce.getAsJsonObject()));
                pools.add(b.m_79082_());
            }
        return new LootTable(pools);
    }

    private static NumberProvider number(JsonElement e) {
        if (e == null) return ConstantValue.m_165692_(1.0F);
        if (e.isJsonPrimitive()) return ConstantValue.m_165692_(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        if (o.has("min")) return UniformGenerator.m_165780_(o.get("min").getAsFloat(), o.get("max").getAsFloat());
        return ConstantValue.m_165692_(o.get("value").getAsFloat());
    }

    private static net.minecraft.world.level.storage.loot.predicates.LootItemCondition.Builder condition(JsonObject o) {
        String c = o.get("condition").getAsString();
        if (c.equals("minecraft:random_chance") || c.equals("random_chance")) return LootItemRandomChanceCondition.m_81927_(o.get("chance").getAsFloat());
        throw new JsonParseException("Unsupported loot condition " + c);
    }
}
