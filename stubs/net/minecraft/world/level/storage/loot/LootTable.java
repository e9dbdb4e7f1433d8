// Stand-in for Minecraft's LootTable: pools rolled into stacks (oversized stacks split), then Forge's global loot modifiers; tables read from JSON with item entries, random-chance and block-state conditions and the set_count function.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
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
    /**
     * A second id replaces the first here, while Forge throws IllegalStateException when a table
     * that already has an id is renamed.
     */
    public void setLootTableId(ResourceLocation id) { if (this != f_79105_) lootTableId = id; }
    /** Forge: adds a pool (used by LootTableLoadEvent listeners). */
    public void addPool(LootPool pool) { if (this == f_79105_) throw new IllegalStateException("The empty loot table is shared"); pools.add(pool); }

    /** Splits stacks bigger than their max size into full stacks. */
    public static Consumer<ItemStack> m_246283_(ServerLevel level, Consumer<ItemStack> out) {
        // The level argument goes unused here and empty stacks are dropped. Minecraft's splitter
        // instead drops stacks whose item is disabled by the level's feature flags.
        return stack -> {
            if (stack.m_41619_()) return;
            if (stack.m_41613_() < stack.m_41741_()) { out.accept(stack); return; }
            int n = stack.m_41613_();
            while (n > 0) { ItemStack part = stack.m_255036_(Math.min(stack.m_41741_(), n)); n -= part.m_41613_(); out.accept(part); }
        };
    }

    /**
     * Pools feed out directly here, with no table-level functions and no guard against a table
     * visiting itself. Minecraft applies both.
     */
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

    /** Reads a loot table file: pools with rolls (number or {min,max}), item entries with weight, conditions and functions. */
    public static LootTable fromJson(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        if (json.has("pools"))
            for (JsonElement pe : json.getAsJsonArray("pools")) {
                JsonObject p = pe.getAsJsonObject();
                // A pool with no rolls defaults to 1 through number(null), while Minecraft rejects
                // a pool without rolls.
                LootPool.Builder b = LootPool.m_79043_().m_165133_(number(p.get("rolls")));
                if (p.has("bonus_rolls")) b.m_165135_(number(p.get("bonus_rolls")));
                for (JsonElement ee : p.getAsJsonArray("entries")) {
                    JsonObject e = ee.getAsJsonObject();
                    String type = e.get("type").getAsString();
                    // Only item entries are read. Minecraft also accepts tag, group, alternatives,
                    // sequence, loot_table, dynamic and empty entries.
                    if (!type.equals("minecraft:item") && !type.equals("item")) throw new JsonParseException("Unsupported loot entry type " + type);
                    ResourceLocation id = new ResourceLocation(e.get("name").getAsString());
                    var item = Items.byId(id);
                    if (item == Items.f_41852_) throw new JsonParseException("Unknown item " + id);
                    LootItem.Builder eb = LootItem.m_79579_(item);
                    if (e.has("weight")) eb.m_79707_(e.get("weight").getAsInt());
                    if (e.has("quality")) eb.m_79711_(e.get("quality").getAsInt());
                    if (e.has("conditions")) for (JsonElement ce : e.getAsJsonArray("conditions")) eb.m_79080_(condition(ce.getAsJsonObject()));
                    if (e.has("functions")) for (JsonElement fe : e.getAsJsonArray("functions")) eb.m_79078_(function(fe.getAsJsonObject()));
                    b.m_79076_(eb);
                }
                if (p.has("conditions")) for (JsonElement ce : p.getAsJsonArray("conditions")) b.m_79080_(condition(ce.getAsJsonObject()));
                pools.add(b.m_79082_());
            }
        return new LootTable(pools);
    }

    private static NumberProvider number(JsonElement e) {
        if (e == null) return ConstantValue.m_165692_(1.0F);
        // Only constant and uniform numbers are read. Minecraft also has binomial and score number
        // providers.
        if (e.isJsonPrimitive()) return ConstantValue.m_165692_(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        if (o.has("min")) return UniformGenerator.m_165780_(o.get("min").getAsFloat(), o.get("max").getAsFloat());
        return ConstantValue.m_165692_(o.get("value").getAsFloat());
    }

    private static net.minecraft.world.level.storage.loot.predicates.LootItemCondition.Builder condition(JsonObject o) {
        // Only random_chance and block_state_property are read, and every other Minecraft loot
        // condition is rejected here.
        String c = o.get("condition").getAsString();
        if (c.equals("minecraft:random_chance") || c.equals("random_chance")) return LootItemRandomChanceCondition.m_81927_(o.get("chance").getAsFloat());
        if (c.equals("minecraft:block_state_property") || c.equals("block_state_property")) {
            // The broken block is this block, its state holding each named property at the named value.
            ResourceLocation id = new ResourceLocation(o.get("block").getAsString());
            if (!BuiltInRegistries.f_256975_.m_7804_(id)) throw new JsonParseException("Unknown block " + id);
            Block block = BuiltInRegistries.f_256975_.m_7745_(id);
            JsonObject props = o.has("properties") ? o.getAsJsonObject("properties") : new JsonObject();
            return () -> ctx -> {
                BlockState state = ctx.m_165124_(LootContextParams.f_81461_);
                if (state == null || !state.m_60713_(block)) return false;
                for (var p : props.entrySet()) {
                    Property<?> property = block.m_49965_().m_61081_(p.getKey());
                    // An unknown property name makes the test fail when rolled, while Minecraft
                    // rejects it during parsing. Only exact values match here, not Minecraft's
                    // min/max ranges.
                    if (property == null || !valueName(state, property).equals(p.getValue().getAsString())) return false;
                }
                return true;
            };
        }
        throw new JsonParseException("Unsupported loot condition " + c);
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) { return property.m_6940_(state.m_61143_(property)); }

    /** minecraft:set_count: the rolled stack's count set to (or, with add, raised by) a number, when the function's conditions pass. */
    private static LootItemFunction.Builder function(JsonObject o) {
        String f = o.get("function").getAsString();
        if (!f.equals("minecraft:set_count") && !f.equals("set_count")) throw new JsonParseException("Unsupported loot function " + f);
        NumberProvider count = number(o.get("count"));
        boolean add = o.has("add") && o.get("add").getAsBoolean();
        List<LootItemCondition> conditions = new ArrayList<>();
        if (o.has("conditions")) for (JsonElement ce : o.getAsJsonArray("conditions")) conditions.add(condition(ce.getAsJsonObject()).m_6409_());
        return () -> new LootItemConditionalFunction(conditions.toArray(new LootItemCondition[0])) {
            @Override public LootItemFunctionType m_7162_() { return null; } // the stand-in keeps no registry of loot function types
            @Override protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
                stack.m_41764_(Math.max(0, Math.min(stack.m_41741_(), (add ? stack.m_41613_() : 0) + count.m_142683_(ctx))));
                return stack;
            }
        };
    }
}
