/*
 * Derives a per-unit price in cents for every item and values whole stacks from it. Public calls
 * go through ensure, which rebuilds the shared static tables whenever the server's RecipeManager
 * instance differs from the one last priced. compute reads the bundled JSON for anchors, blocked
 * items, rarity multipliers and fallbacks, and adds the server-side overrides. It then relaxes
 * recipe and synthetic costs in repeated passes, keeping the lowest price per item, until a pass
 * changes nothing or MAX_PASSES is reached. Lookups then check overrides, blocked items, derived
 * prices and the rarity fallback, in that order.
 */
package com.allenia.goldswands.economy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.HellishAlter;
import com.allenia.goldswands.fluid.ShimmerEvents;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.TomeUtil;
import com.allenia.goldswands.mixin.SmithingTransformRecipeAccessor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Computes a unit price (in cents) for every item from the recipe graph, anchored
 * at raw materials.
 *
 * The price table only ANCHORS the roots. Every crafted item prices itself from its
 * recipe, cheapest resolvable chain winning. Families get a synthetic recipe too: a
 * block-state twin derives from its base block, and the hellish alter's transmute
 * rituals are modeled as recipes. Derived prices are scaled by per-rarity
 * multipliers. The derivation repeats in passes until nothing changes, up to a
 * fixed pass limit.
 *
 * Prices are rebuilt whenever the recipe set changes. Items with no computed price
 * fall back to the per-rarity bands.
 */
public final class ItemPrices {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Read from the classpath on every rebuild. If it is absent, compute throws before swapping
     * any table, so the previous prices stay in use.
     */
    private static final String RESOURCE = "/data/goldswands/economy/default_prices.json";
    /**
     * Upper bound on derivation passes. Each pass can only add prices or lower them, so the loop
     * usually stops early once a pass changes nothing.
     */
    private static final int MAX_PASSES = 64;

    /**
     * HAS_CONTENTS is decided before any price lookup, so a stack carrying items is never valued.
     */
    public enum Verdict { SELLABLE, UNSELLABLE, HAS_CONTENTS }

    /**
     * cents is nonzero only with SELLABLE; the other verdicts always carry 0.
     */
    public record StackPrice(Verdict verdict, long cents) {}

    // Identity of the last computed recipe set. RecipeManager is replaced wholesale
    // on datapack reloads, so an identity miss is the invalidation signal.
    private static RecipeManager cachedFor;
    /**
     * Anchored prices merged with derived ones, plus same_price_as aliases. Replaced as a whole at
     * the end of each successful compute.
     */
    private static Map<Item, Long> prices = Map.of();
    /**
     * The JSON unsellable list, minus any item that a same_price_as alias made sellable.
     */
    private static Set<Item> unsellable = Set.of();
    /**
     * Server-side EcoPriceOverrides keyed by item. unitPrice checks these first, so an override
     * beats even the unsellable list and the spawn-egg rule; a negative value reads as 0.
     */
    private static Map<Item, Long> overrides = Map.of();
    // Flat per-rarity value for items the recipe graph does not price.
    private static final Map<Rarity, Long> fallback = new EnumMap<>(Rarity.class);

    private ItemPrices() {}

    /**
     * Synchronized so a rebuild never interleaves with lookups on the shared static tables. Order
     * of checks: f_41852_ gives 0, then an override, then unsellable items and spawn eggs give 0,
     * then the computed price, then the fallback band for the rarity of a fresh single stack (0
     * when there is no band).
     */
    public static synchronized long unitPrice(MinecraftServer server, Item item) {
        ensure(server);
        if (item == Items.f_41852_) return 0L;
        Long o = overrides.get(item);
        if (o != null) return Math.max(0L, o);
        if (unsellable.contains(item) || item instanceof SpawnEggItem) return 0L;
        Long p = prices.get(item);
        return p != null ? p : fallback.getOrDefault(new ItemStack(item).m_41791_(), 0L);
    }

    /**
     * Not synchronized itself; the shared tables are only read inside unitPrice, which is.
     * Example: unit 250 cents times count 4 gives 1000. If the stack passes the m_41763_ check
     * with m_41776_() 100 and m_41773_() 30, the total becomes 1000*70/100 = 700.
     */
    public static StackPrice stackPrice(MinecraftServer server, ItemStack stack) {
        if (stack.m_41619_()) return new StackPrice(Verdict.UNSELLABLE, 0);
        if (hasContents(stack)) return new StackPrice(Verdict.HAS_CONTENTS, 0);
        long unit = unitPrice(server, stack.m_41720_());
        // Covers unsellable items, spawn eggs, zero overrides and items with neither a price nor a
        // fallback band.
        if (unit <= 0) return new StackPrice(Verdict.UNSELLABLE, 0);
        long total = unit * stack.m_41613_();
        if (stack.m_41763_() && stack.m_41776_() > 0) {
            int max = stack.m_41776_();
            // Multiplying before dividing keeps precision. Integer division can still drive a
            // nearly used-up stack to 0, which the check below reports as UNSELLABLE.
            total = total * (max - stack.m_41773_()) / max;
        }
        return total > 0
                ? new StackPrice(Verdict.SELLABLE, total)
                : new StackPrice(Verdict.UNSELLABLE, 0);
    }

    /** Force a rebuild on next use. */
    public static synchronized void invalidate() {
        // The next ensure sees a mismatch with the live RecipeManager and recomputes, which also
        // rereads EcoPriceOverrides and the JSON.
        cachedFor = null;
    }

    /**
     * A stack has contents when a non-empty "Items" list of compounds sits at the tag root or
     * under BlockEntityTag. A stack with no tag has none.
     */
    private static boolean hasContents(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        // 10 is the compound tag type
        if (!tag.m_128437_("Items", 10).isEmpty()) return true;
        CompoundTag blockEntityTag = tag.m_128469_("BlockEntityTag");
        return !blockEntityTag.m_128437_("Items", 10).isEmpty();
    }

    private static void ensure(MinecraftServer server) {
        RecipeManager rm = server.m_129894_();
        if (rm == cachedFor) return;
        // The identity is recorded before computing, so a failing compute is logged once and not
        // retried until the RecipeManager changes or invalidate runs. Meanwhile prices, unsellable
        // and overrides keep their previous values.
        cachedFor = rm;
        try {
            compute(server, rm);
        } catch (Exception e) {
            LOGGER.error("[Economy] Failed to compute item prices", e);
        }
    }

    private static void compute(MinecraftServer server, RecipeManager rm) throws Exception {
        JsonObject json;
        try (InputStream in = ItemPrices.class.getResourceAsStream(RESOURCE)) {
            if (in == null) throw new IllegalStateException("Missing " + RESOURCE);
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        Map<Rarity, Integer> multiplier = new EnumMap<>(Rarity.class);
        JsonObject mul = json.getAsJsonObject("rarity_multiplier");
        JsonObject fb = json.getAsJsonObject("rarity_fallback");
        // fallback is mutated in place rather than swapped, unlike the other tables, so it takes
        // its new values as soon as this loop runs.
        fallback.clear();
        for (Rarity r : Rarity.values()) {
            String key = r.name().toLowerCase();
            // Multipliers become integer percents: 1.5 becomes 150, and a missing rarity key
            // becomes 100, which leaves prices unchanged. Fallback bands convert dollars to cents,
            // and a missing key becomes 0.
            multiplier.put(r, mul.has(key) ? (int) Math.round(mul.get(key).getAsDouble() * 100) : 100);
            fallback.put(r, fb.has(key) ? Money.fromDollars(fb.get(key).getAsDouble()) : 0L);
        }

        Set<Item> blocked = new HashSet<>();
        for (JsonElement e : json.getAsJsonArray("unsellable")) {
            // lookup logs and returns null for unknown ids, so they are dropped from the list.
            Item item = lookup(e.getAsString());
            if (item != null) blocked.add(item);
        }

        // Anchors: plain ids first, then tags, which never override an id.
        Map<Item, Long> fixed = new HashMap<>();
        List<Map.Entry<String, JsonElement>> tagEntries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("prices").entrySet()) {
            // Keys starting with "_" never anchor anything.
            if (e.getKey().startsWith("_")) continue;
            if (e.getKey().startsWith("#")) {
                tagEntries.add(e);
                continue;
            }
            Item item = lookup(e.getKey());
            if (item != null) fixed.put(item, Money.fromDollars(e.getValue().getAsDouble()));
        }
        for (Map.Entry<String, JsonElement> e : tagEntries) {
            // A tag id that fails to parse is skipped.
            ResourceLocation id = ResourceLocation.m_135820_(e.getKey().substring(1));
            if (id == null) continue;
            long cents = Money.fromDollars(e.getValue().getAsDouble());
            TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, id);
            for (Holder<Item> h : BuiltInRegistries.f_257033_.m_206058_(tag)) {
                // putIfAbsent keeps id anchors over tag anchors. Among overlapping tags, the entry
                // that comes earlier in the file wins.
                fixed.putIfAbsent(h.m_203334_(), cents);
            }
        }
        Map<Item, Long> over = new HashMap<>();
        EcoPriceOverrides.all(server).forEach((id, cents) -> {
            if (BuiltInRegistries.f_257033_.m_7804_(id)) {
                over.put(BuiltInRegistries.f_257033_.m_7745_(id), cents);
            }
        });
        // Overrides replace anchors here too, so every recipe-derived price downstream is built
        // from the overridden values.
        fixed.putAll(over);

        // Class defaults: spell pages and uncraftable tomes priced by their kind.
        if (json.has("class_defaults")) {
            JsonObject cd = json.getAsJsonObject("class_defaults");
            long page = cd.has("spell_page") ? Money.fromDollars(cd.get("spell_page").getAsDouble()) : 0L;
            long tome = cd.has("tome") ? Money.fromDollars(cd.get("tome").getAsDouble()) : 0L;
            // Every recipe result counts as craftable. Recipes whose result throws are ignored,
            // which can leave their product looking uncraftable.
            Set<Item> craftable = new HashSet<>();
            for (Recipe<?> r : rm.m_44051_()) {
                try {
                    craftable.add(r.m_8043_(server.m_206579_()).m_41720_());
                } catch (Exception ignored) {
                }
            }
            for (Item item : BuiltInRegistries.f_257033_) {
                // Anchors and blocked items keep their status. A spell page takes the page default
                // even if it could be crafted, but a tome gets the tome default only when no
                // recipe makes it.
                if (fixed.containsKey(item) || blocked.contains(item)) continue;
                if (page > 0 && item instanceof SpellPageItem) {
                    fixed.put(item, page);
                } else if (tome > 0 && TomeUtil.isTome(item) && !craftable.contains(item)) {
                    fixed.put(item, tome);
                }
            }
        }

        // Built once per compute and reused on every pass.
        List<Synthetic> synthetic = syntheticRecipes(json);
        RegistryAccess access = server.m_206579_();
        Map<Item, Long> derived = new HashMap<>();

        for (int pass = 0; pass < MAX_PASSES; pass++) {
            boolean changed = false;
            for (Recipe<?> recipe : rm.m_44051_()) {
                // Trim recipes are excluded from derivation.
                if (recipe instanceof SmithingTrimRecipe) continue;
                ItemStack out;
                List<Ingredient> inputs;
                try {
                    out = recipe.m_8043_(access);
                    inputs = inputsOf(recipe);
                } catch (Exception ex) {
                    // A recipe whose result or inputs throw simply contributes nothing.
                    continue;
                }
                if (out == null || out.m_41619_() || inputs.isEmpty()) continue;
                Item outItem = out.m_41720_();
                // Anchored and blocked outputs are never derived, so a fixed price cannot be
                // lowered by a cheaper recipe.
                if (fixed.containsKey(outItem) || blocked.contains(outItem)) continue;

                long cost = 0;
                boolean resolved = true;
                for (Ingredient ing : inputs) {
                    // Empty ingredient slots add no cost.
                    if (ing.m_43947_()) continue;
                    long best = Long.MAX_VALUE;
                    for (ItemStack option : ing.m_43908_()) {
                        Long p = fixed.containsKey(option.m_41720_())
                                ? fixed.get(option.m_41720_())
                                : derived.get(option.m_41720_());
                        // Unpriced or zero-priced options are ignored. The ingredient resolves
                        // through its cheapest priced option, scaled by that option's count
                        // (minimum 1).
                        if (p == null || p <= 0) continue;
                        long c = p * Math.max(1, option.m_41613_());
                        // Cost is what you spend, not what the input is worth: a crafting
                        // remainder comes back (the bucket under a filled one), so its
                        // price is subtracted from the input's cost.
                        if (recipe.m_6671_() == RecipeType.f_44107_) {
                            ItemStack left = option.getCraftingRemainingItem();
                            if (!left.m_41619_()) {
                                Long lp = fixed.containsKey(left.m_41720_())
                                        ? fixed.get(left.m_41720_())
                                        : derived.get(left.m_41720_());
                                // Example: a filled option priced 300 cents whose remainder is
                                // priced 100 costs 200.
                                if (lp != null) c -= lp;
                            }
                        }
                        // Clamped at 0, so a remainder worth more than its input makes that option
                        // free, never negative.
                        best = Math.min(best, Math.max(0, c));
                    }
                    // Any ingredient with no priced option leaves the whole recipe unpriced for
                    // this pass. A later pass can resolve it once its inputs are derived.
                    if (best == Long.MAX_VALUE) {
                        resolved = false;
                        break;
                    }
                    cost += best;
                }
                if (!resolved) continue;

                long per = cost / out.m_41613_();
                // Example: cost 900 for 4 outputs gives 225. A 150 percent multiplier then gives
                // 225*150/100 = 337, since integer division truncates.
                per = per * multiplier.getOrDefault(out.m_41791_(), 100) / 100;
                // Outputs that round to 0 stay unpriced rather than becoming free.
                if (per <= 0) continue;
                Long current = derived.get(outItem);
                // The lowest price seen across all recipes wins, and any new or lowered price
                // forces another pass.
                if (current == null || per < current) {
                    derived.put(outItem, per);
                    changed = true;
                }
            }
            // Families, rituals and made_from products, priced from their inputs.
            for (Synthetic s : synthetic) {
                // Unlike datapack recipes, every input here is a single item, and each must
                // already have a positive price.
                if (fixed.containsKey(s.out()) || blocked.contains(s.out())) continue;
                long cost = 0;
                boolean resolved = true;
                for (Map.Entry<Item, Integer> in : s.inputs().entrySet()) {
                    Long p = fixed.containsKey(in.getKey()) ? fixed.get(in.getKey()) : derived.get(in.getKey());
                    if (p == null || p <= 0) {
                        resolved = false;
                        break;
                    }
                    cost += p * in.getValue();
                }
                if (!resolved) continue;
                long per = cost / s.count();
                // Families pass applyRarity false, so a twin copies its base price exactly.
                if (s.applyRarity()) {
                    per = per * multiplier.getOrDefault(new ItemStack(s.out()).m_41791_(), 100) / 100;
                }
                if (per <= 0) continue;
                Long current = derived.get(s.out());
                if (current == null || per < current) {
                    derived.put(s.out(), per);
                    changed = true;
                }
            }
            // A pass with no additions or reductions means the prices have settled.
            if (!changed) break;
        }

        Map<Item, Long> result = new HashMap<>(derived);
        // derived never holds an anchored item, since both loops skip those. The merge therefore
        // just unites the two sets.
        result.putAll(fixed);

        // Price-only aliases, applied last so the source's final price (anchor or
        // derived) is what the item copies. An aliased item becomes sellable even if
        // it was listed as unsellable.
        if (json.has("same_price_as")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("same_price_as").entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                Item item = lookup(e.getKey());
                Item source = lookup(e.getValue().getAsString());
                if (item == null || source == null) continue;
                // An alias whose source has no final price is skipped, so the item keeps whatever
                // it had and stays blocked if it was listed.
                Long p = result.get(source);
                if (p != null) {
                    result.put(item, p);
                    blocked.remove(item);
                }
            }
        }

        // All three tables are swapped together only after everything succeeded, so lookups never
        // see a half-built set.
        prices = result;
        unsellable = blocked;
        overrides = over;
        LOGGER.info("[Economy] Priced {} items ({} base, {} from recipes)",
                result.size(), fixed.size(), derived.size());
    }

    /** A transmutation modeled as a recipe, so the shop prices it off its inputs. */
    private record Synthetic(Item out, Map<Item, Integer> inputs, int count, boolean applyRarity) {}

    /**
     * Recipes outside the datapack graph: the hellish alter and shimmer rituals, the
     * data-authored made_from products, and block-state families. Each consumes
     * specific inputs to make a specific product, so it prices that product like any
     * crafting recipe.
     */
    private static List<Synthetic> syntheticRecipes(JsonObject json) {
        List<Synthetic> out = new ArrayList<>();
        for (List<HellishAlter.AlterRitual> list : List.of(
                HellishAlter.HELLFORGED_ARMOR_RITUALS,
                HellishAlter.CURSED_STEEL_RITUALS,
                HellishAlter.CURSED_STEEL_ARMOR_RITUALS,
                HellishAlter.DRAGON_ARMOR_RITUALS,
                HellishAlter.DRAGON_SNOUT_RITUALS,
                HellishAlter.VOID_ROD_RITUALS,
                ShimmerEvents.VOIDITE_ARMOR_RITUALS,
                ShimmerEvents.VOID_GREATSWORD_RITUALS,
                HellishAlter.CURSED_STEEL_TOOL_RITUALS,
                HellishAlter.AMETHYST_RITUALS,
                HellishAlter.HELLFORGED_WAND_RITUALS)) {
            for (HellishAlter.AlterRitual ritual : list) {
                Map<Item, Integer> inputs = new HashMap<>();
                // Two ingredient suppliers yielding the same item have their counts summed into
                // one input.
                ritual.ingredients().forEach((supplier, count) ->
                        inputs.merge(supplier.get(), count, Integer::sum));
                out.add(new Synthetic(ritual.output().get(), inputs,
                        Math.max(1, ritual.outputCount()), true));
            }
        }
        // Data-authored products: made from named inputs, at a fixed count, priced
        // like any crafting recipe so they inherit edits upstream.
        if (json.has("made_from")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("made_from").entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                // An unknown product id skips the entry, and one unknown input drops the whole
                // product.
                Item item = lookup(e.getKey());
                if (item == null) continue;
                JsonObject def = e.getValue().getAsJsonObject();
                Map<Item, Integer> inputs = new HashMap<>();
                boolean ok = true;
                for (Map.Entry<String, JsonElement> in : def.getAsJsonObject("inputs").entrySet()) {
                    Item i = lookup(in.getKey());
                    if (i == null) { ok = false; break; }
                    inputs.put(i, in.getValue().getAsInt());
                }
                if (ok) {
                    out.add(new Synthetic(item, inputs,
                            def.has("count") ? def.get("count").getAsInt() : 1, true));
                }
            }
        }
        // Block-state families: a twin is priced as its base. One rule per family
        // instead of one json entry per item. The base is resolved by id and must
        // exist, so an unregistered base simply yields no family member.
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            Item base = familyBase(id);
            // The base != item guard keeps an item from being priced off itself.
            if (base != null && base != item) {
                out.add(new Synthetic(item, Map.of(base, 1), 1, false));
            }
        }
        return out;
    }

    /**
     * Stripped repeatedly and in any order, so stacked prefixes such as "waxed_weathered_" both
     * come off.
     */
    private static final List<String> STATE_PREFIXES = List.of(
            "waxed_", "exposed_", "weathered_", "oxidized_", "stripped_", "infested_", "dead_");
    /**
     * Used only to recognise coloured shulker boxes.
     */
    private static final List<String> COLORS = List.of(
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    /** The base item a block-state or colour twin is priced from, or null if the id
     *  is not a recognised family member or its base is not registered. */
    @Nullable
    private static Item familyBase(ResourceLocation id) {
        // Checks run in this order: concrete first, then shulker boxes, then state prefixes. For
        // example, "white_concrete" maps to "white_concrete_powder" in the same namespace.
        String path = id.m_135815_();
        // Concretes solidify from their powder; coloured shulker boxes are priced off
        // the plain shulker box.
        if (path.endsWith("_concrete")) {
            return existing(id.m_135827_(), path + "_powder");
        }
        for (String c : COLORS) {
            if (path.equals(c + "_shulker_box")) {
                return existing("minecraft", "shulker_box");
            }
        }
        String stripped = path;
        boolean changed = true;
        // Repeats until no prefix matches. For example, "waxed_exposed_cut_copper" becomes
        // "cut_copper".
        while (changed) {
            changed = false;
            for (String p : STATE_PREFIXES) {
                if (stripped.startsWith(p)) {
                    stripped = stripped.substring(p.length());
                    changed = true;
                }
            }
        }
        // An id without any known prefix is not a family member.
        if (stripped.equals(path)) return null;
        // Stripping the prefixes off a copper block leaves "copper", whose block is
        // copper_block.
        if (stripped.equals("copper")) stripped = "copper_block";
        // Prefer the family's own namespace, then minecraft. A hit in neither is
        // simply not a member.
        Item same = existing(id.m_135827_(), stripped);
        return same != null ? same : existing("minecraft", stripped);
    }

    @Nullable
    private static Item existing(String namespace, String path) {
        // Returns null both for an id that does not parse and for one that is not registered.
        ResourceLocation rl = ResourceLocation.m_214293_(namespace, path);
        return rl != null && BuiltInRegistries.f_257033_.m_7804_(rl) ? BuiltInRegistries.f_257033_.m_7745_(rl) : null;
    }

    /** Inputs of a recipe for cost derivation. Empty ingredients are skipped by the
     *  caller. */
    private static List<Ingredient> inputsOf(Recipe<?> recipe) {
        // Smithing transform inputs come from the accessor in the order template, base, addition.
        // Every other recipe uses m_7527_.
        if (recipe instanceof SmithingTransformRecipe) {
            SmithingTransformRecipeAccessor accessor = (SmithingTransformRecipeAccessor) recipe;
            return List.of(accessor.goldswands$getTemplate(), accessor.goldswands$getBase(),
                    accessor.goldswands$getAddition());
        }
        return recipe.m_7527_();
    }

    private static Item lookup(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null && BuiltInRegistries.f_257033_.m_7804_(rl)) return BuiltInRegistries.f_257033_.m_7745_(rl);
        // Every unresolved key from prices, unsellable, made_from or same_price_as shows up here
        // in the log.
        LOGGER.warn("[Economy] Unknown item in price table: {}", id);
        return null;
    }
}
