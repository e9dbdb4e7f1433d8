/*
 * Builds a static table that maps each Mothera variant id to its drop entries, and turns a variant
 * id plus a random source into a list of item stacks. The static block fills TABLE through the
 * short helpers v, d and page, so every lookup in roll happens after class initialization. roll
 * merges the SHARED entries with the variant's own entries and applies each entry's chance. It
 * then resolves each id through the Forge item registry, or through randomPage for "page:" ids,
 * and splits the rolled count into stacks. Only the static block calls v, so TABLE is written
 * during initialization and only read afterwards.
 */
package com.allenia.goldswands.entity;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.PageRarity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Themed loot for Mothera variants. Every variant drops the shared items,
 * plus the entries listed for it in the table (variants not in the table
 * only get the shared items).
 *
 * Themed variants tied to an element roll a random non-boss page of that
 * element.
 */
public final class MotheraDrops {

    /**
     * The private constructor keeps the class from being instantiated from outside, since
     * everything in it is static.
     */
    private MotheraDrops() {}

    /**
     * Only roll uses this logger, to report entries whose id resolves to no usable item.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** A single drop entry. {@code chance < 1.0} means it only rolls sometimes. */
    private record Drop(String id, int min, int max, float chance) {}

    /**
     * Keyed by variant id, each value is the immutable list built by v; a variant missing here
     * gets only the SHARED entries.
     */
    private static final Map<String, List<Drop>> TABLE = new HashMap<>();

    /**
     * Registers the entries for one variant. Calling it twice for the same variant replaces the
     * earlier list, because HashMap.put overwrites. List.of rejects null elements, so every entry
     * passed in must be non-null.
     */
    private static void v(String variant, Drop... drops) {
        TABLE.put(variant, List.of(drops));
    }

    /**
     * Shorthand for an entry with chance 1.0F, which roll keeps without drawing a random value for
     * its chance test.
     */
    private static Drop d(String id, int min, int max) {
        return new Drop(id, min, max, 1.0F);
    }

    /**
     * Builds an entry with an explicit chance, which roll keeps only when the drawn value is below
     * it, as with the 0.5F for zephyr's sky_cape.
     */
    private static Drop d(String id, int min, int max, float chance) {
        return new Drop(id, min, max, chance);
    }

    /**
     * Builds a marker entry whose id is "page:" plus the element name, with a count of exactly
     * one. roll strips the five-character prefix and passes the rest to Element.valueOf. The name
     * must therefore match an Element constant exactly, or valueOf throws
     * IllegalArgumentException.
     */
    private static Drop page(String element) {
        return new Drop("page:" + element, 1, 1, 1.0F);
    }

    static {
        // ---- Butterflies ----
        v("monarch",          d("minecraft:orange_dye", 8, 16),   d("minecraft:gold_nugget", 16, 32),    d("minecraft:honey_bottle", 2, 4));
        // Counts are inclusive ranges. For d("minecraft:blue_dye", 8, 16), roll adds 8 to
        // m_188503_ called with max - min + 1, which is nine here.
        v("blue_morpho",      d("minecraft:blue_dye", 8, 16),     d("minecraft:lapis_lazuli", 8, 16),    d("minecraft:prismarine_crystals", 4, 8));
        v("tiger_swallowtail",d("minecraft:yellow_dye", 8, 16),   d("minecraft:black_dye", 4, 8),        d("minecraft:gold_ingot", 4, 8));
        v("cabbage_white",    d("minecraft:white_dye", 8, 16),    d("minecraft:string", 8, 16),          d("minecraft:bone_meal", 8, 16));
        v("painted_lady",     d("minecraft:pink_dye", 8, 16),     d("minecraft:orange_dye", 8, 16),      d("minecraft:painting", 1, 3));
        v("peacock",          d("minecraft:cyan_dye", 8, 16),     d("minecraft:purple_dye", 4, 8),       d("minecraft:emerald", 4, 8));
        v("red_admiral",      d("minecraft:red_dye", 8, 16),      d("minecraft:black_dye", 4, 8),        d("minecraft:iron_ingot", 8, 16));
        v("glasswing",        d("minecraft:glass", 16, 32),       d("minecraft:glass_pane", 16, 32),     d("minecraft:amethyst_shard", 4, 8));

        // ---- Sky ----
        v("azure_drifter",    d("goldswands:sky_shard", 16, 32),  d("minecraft:light_blue_dye", 8, 16));
        v("cloudwing",        d("minecraft:feather", 8, 16),      d("minecraft:phantom_membrane", 2, 4), d("minecraft:white_wool", 8, 16));
        v("aurora",           d("minecraft:glowstone_dust", 16, 32), d("minecraft:glow_ink_sac", 4, 8),  d("minecraft:lime_dye", 4, 8));
        v("dawnbreak",        d("minecraft:sunflower", 4, 8),     d("minecraft:gold_ingot", 4, 8),       d("minecraft:glowstone_dust", 8, 16));
        v("twilight",         d("minecraft:purple_dye", 8, 16),   d("minecraft:ender_pearl", 2, 4),      d("minecraft:amethyst_shard", 8, 16));
        v("starlit",          d("minecraft:glowstone_dust", 16, 32), d("minecraft:end_rod", 4, 8));
        // The sky_cape entry carries chance 0.5F, so it is the only optional drop in this row; the
        // other two entries always roll.
        v("zephyr",           d("minecraft:feather", 8, 16),      d("minecraft:phantom_membrane", 4, 8), d("goldswands:sky_cape", 1, 1, 0.5F));
        v("skyshard",         d("goldswands:sky_shard", 24, 48),  d("goldswands:azure_fragment_block", 1, 3));

        // ---- Themed-element / shaman ----
        v("earthen",          page("EARTH"),       d("goldswands:earth_rune", 2, 4),      d("goldswands:fossil_block", 1, 3));
        // The first entry is a page marker resolved at roll time. heart_of_the_sea has chance
        // 0.25F and is skipped whenever the draw is 0.25 or higher.
        v("tidal",            page("WATER"),       d("goldswands:water_rune", 2, 4),      d("minecraft:prismarine_shard", 8, 16), d("minecraft:heart_of_the_sea", 1, 1, 0.25F));
        v("stormcaller",      page("LIGHTNING"),   d("goldswands:lightning_rune", 2, 4),  d("minecraft:copper_ingot", 8, 16));
        v("emberwing",        page("FIRE"),        d("goldswands:fire_rune", 2, 4),       d("minecraft:blaze_rod", 4, 8),         d("goldswands:firesteel_ingot", 2, 4));
        v("soulfire",         page("SOUL"),        d("goldswands:soul_rune", 2, 4),       d("minecraft:soul_lantern", 2, 4));
        v("sculkshade",       page("SCULK"),       d("goldswands:sculk_rune", 2, 4),      d("minecraft:echo_shard", 2, 4));
        v("acidic",           page("ACID"),        d("goldswands:slimey_mana_goo", 1, 1), d("minecraft:slime_ball", 8, 16));

        // ---- Special ----
        v("manaite",          d("goldswands:manaite", 4, 8),         d("goldswands:refined_manaite_ingot", 1, 2), d("goldswands:mana_potion", 2, 4));

        // ---- Gems ----
        v("amethyst",         d("minecraft:amethyst_shard", 16, 32), d("minecraft:amethyst_block", 2, 4));
        v("emerald",          d("minecraft:emerald", 8, 16));
        v("ruby",             d("minecraft:redstone", 16, 32),       d("minecraft:red_dye", 8, 16));
        v("sapphire",         d("minecraft:lapis_lazuli", 16, 32),   d("minecraft:diamond", 1, 2));
        v("topaz",            d("minecraft:gold_ingot", 8, 16),      d("minecraft:raw_gold", 4, 8));
        v("diamond",          d("minecraft:diamond", 4, 8));
        v("obsidian",         d("minecraft:obsidian", 8, 16),        d("minecraft:crying_obsidian", 4, 8),  d("minecraft:netherite_scrap", 1, 2));
        v("rose_quartz",      d("minecraft:quartz", 16, 32),         d("minecraft:pink_dye", 4, 8));

        // ---- Floral ----
        v("rose",             d("minecraft:rose_bush", 4, 8),        d("minecraft:red_dye", 8, 16));
        v("lavender",         d("minecraft:lilac", 4, 8),            d("minecraft:purple_dye", 8, 16));
        v("sunflower",        d("minecraft:sunflower", 4, 8),        d("minecraft:yellow_dye", 8, 16));
        v("cornflower",       d("minecraft:cornflower", 8, 16),      d("minecraft:blue_dye", 8, 16));
        v("orchid",           d("minecraft:blue_orchid", 8, 16),     d("minecraft:light_blue_dye", 8, 16));
        v("poppy",            d("minecraft:poppy", 8, 16),           d("minecraft:red_dye", 8, 16));
        v("lily_of_the_valley",d("minecraft:lily_of_the_valley", 8, 16), d("minecraft:white_dye", 8, 16));
        v("atlas_bloom",      d("goldswands:sky_flowers", 8, 16),    d("goldswands:sky_shard", 8, 16));

        // ---- Season / weather ----
        v("springtide",       d("minecraft:pink_petals", 8, 16),     d("minecraft:flowering_azalea", 2, 4), d("minecraft:oak_sapling", 4, 8));
        v("midsummer",        d("minecraft:sweet_berries", 16, 32),  d("minecraft:melon_slice", 16, 32));
        v("autumn_leaf",      d("minecraft:pumpkin", 4, 8),          d("minecraft:apple", 8, 16));
        v("frostwing",        d("minecraft:blue_ice", 8, 16),        d("minecraft:snowball", 16, 32));
        v("rainfall",         d("minecraft:lily_pad", 4, 8),         d("minecraft:clay_ball", 16, 32),      d("minecraft:kelp", 8, 16));
        v("thunderhead",      d("minecraft:lightning_rod", 2, 4),    d("minecraft:copper_ingot", 8, 16),    d("goldswands:lightning_rune", 1, 2));
        v("harvest_moon",     d("minecraft:hay_block", 4, 8),        d("minecraft:golden_carrot", 4, 8),    d("minecraft:pumpkin_pie", 4, 8));
        v("snowdrift",        d("minecraft:snow_block", 16, 32),     d("minecraft:snowball", 16, 32));

        // ---- Candy ----
        v("candy_floss",      d("minecraft:sugar", 16, 32),          d("minecraft:pink_wool", 8, 16),       d("minecraft:cake", 1, 1));
        v("mint",             d("minecraft:sugar", 8, 16),           d("minecraft:lime_dye", 8, 16),        d("minecraft:glow_berries", 8, 16));
        v("lemon_drop",       d("minecraft:sugar", 8, 16),           d("minecraft:yellow_dye", 8, 16),      d("minecraft:honey_bottle", 2, 4));
        v("blueberry",        d("minecraft:sweet_berries", 16, 32),  d("minecraft:blue_dye", 8, 16));
        v("peach",            d("minecraft:apple", 8, 16),           d("minecraft:orange_dye", 8, 16),      d("minecraft:honey_bottle", 2, 4));
        v("licorice",         d("minecraft:sugar", 8, 16),           d("minecraft:black_dye", 8, 16),       d("minecraft:coal", 16, 32));
        v("caramel",          d("minecraft:sugar", 16, 32),          d("minecraft:honey_block", 2, 4),      d("minecraft:cookie", 8, 16));
        // Each of the six entries is resolved and counted on its own in roll, so this variant
        // yields at least six stacks when all of its items resolve.
        v("rainbow_sherbet",  d("minecraft:red_dye", 4, 8),          d("minecraft:orange_dye", 4, 8),       d("minecraft:yellow_dye", 4, 8), d("minecraft:lime_dye", 4, 8), d("minecraft:light_blue_dye", 4, 8), d("minecraft:magenta_dye", 4, 8));

        // ---- Cosmic ----
        v("nebula",           d("minecraft:purple_dye", 8, 16),      d("minecraft:ender_pearl", 4, 8),      d("minecraft:chorus_fruit", 8, 16));
        v("moonlight",        d("minecraft:phantom_membrane", 4, 8), d("minecraft:glow_ink_sac", 4, 8),     d("minecraft:white_dye", 8, 16));
        v("eclipse",          d("minecraft:crying_obsidian", 4, 8),  d("minecraft:ender_eye", 2, 4),        d("minecraft:black_dye", 8, 16));
        v("comet",            d("minecraft:fire_charge", 8, 16),     d("minecraft:iron_ingot", 8, 16),      d("minecraft:magma_block", 4, 8));
        v("supernova",        d("minecraft:nether_star", 1, 1),      d("minecraft:tnt", 8, 16),             d("minecraft:blaze_powder", 8, 16));
        v("starfield",        d("minecraft:glowstone", 8, 16),       d("minecraft:firework_rocket", 16, 32));
        v("midnight",         d("minecraft:ink_sac", 8, 16),         d("minecraft:black_dye", 8, 16),       d("minecraft:ender_pearl", 2, 4));

        // ---- Dragon (boss) ----
        v("dracosian",
                d("goldswands:dracosite", 4, 8),
                d("goldswands:raw_dracosite", 4, 8),
                d("goldswands:destruction_energy", 2, 4),
                d("goldswands:dracosian_sapling", 2, 4));
    }

    /** Drops every Mothera gets on top of her variant-specific loot. */
    private static final List<Drop> SHARED = List.of(
            d("goldswands:mothwing_blade", 1, 1),
            d("goldswands:gossamer_clasp", 1, 1)
    );

    /**
     * Rolls the loot for a single Mothera of the given variant.
     *
     * @param variant     variant id
     * @param random      RNG used for chances and counts
     * @return flat list of rolled stacks (already capped at each stack's max
     *         stack size)
     */
    public static List<ItemStack> roll(String variant, RandomSource random) {
        // out collects the result stacks. drops is a fresh copy, so adding the variant's entries
        // never touches the immutable SHARED list.
        List<ItemStack> out = new ArrayList<>();
        List<Drop> drops = new ArrayList<>(SHARED);
        // An unknown variant id returns null here and leaves only the shared entries. Because
        // SHARED is copied first, its stacks always lead the output list.
        List<Drop> own = TABLE.get(variant);
        if (own != null) drops.addAll(own);

        for (Drop drop : drops) {
            // Entries with chance 1.0F skip the draw entirely and consume no random value. Any
            // other entry is skipped when m_188501_ returns a value at or above its chance.
            if (drop.chance() < 1.0F && random.m_188501_() >= drop.chance()) continue;
            // Page markers go through randomPage; every other id is parsed as a ResourceLocation
            // and looked up in the Forge item registry.
            Item item = drop.id().startsWith("page:")
                    ? randomPage(ForeignSpellRegistry.Element.valueOf(drop.id().substring(5)), random)
                    : ForgeRegistries.ITEMS.getValue(new ResourceLocation(drop.id()));
            // A null item, which randomPage returns when it finds no page, or one equal to
            // Items.f_41852_ is logged and skipped, so the remaining entries still roll.
            if (item == null || item == Items.f_41852_) {
                LOGGER.warn("Mothera drop {} for variant {} is not a registered item", drop.id(), variant);
                continue;
            }
            // For min 16 and max 32, the bound passed is 17 and the result is offset by 16. When
            // min equals max, as for pages and the shared items, the bound is 1.
            int count = drop.min() + random.m_188503_(drop.max() - drop.min() + 1);
            // max is read from a one-item stack of the resolved item and caps the size of every
            // stack emitted below.
            int max = new ItemStack(item).m_41741_();
            // Splits count into stacks of at most max. A count of 40 with max 16 gives stacks of
            // 16, 16 and 8, while with max 64 it gives a single stack of 40.
            while (count > 0) {
                int n = Math.min(count, max);
                out.add(new ItemStack(item, n));
                count -= n;
            }
        }
        return out;
    }

    /** Random non-boss page of the given element, or null if none is registered. */
    private static Item randomPage(ForeignSpellRegistry.Element element, RandomSource random) {
        // Candidate items for this element are drawn from the keys that
        // ForeignSpellRegistry.keysFor returns.
        List<Item> pool = new ArrayList<>();
        for (String key : ForeignSpellRegistry.keysFor(element)) {
            // Keys in RESEARCHER_BOSS_KEY_SET, and the sonic_boom key on the next line, are
            // excluded, so they never appear as Mothera pages.
            if (ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)) continue;
            if (key.equals("goldswands:sonic_boom")) continue;
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
            // Keys with no registered item, or that resolve to Items.f_41852_, are left out of the
            // pool, so the pick can only return usable items.
            if (item != null && item != Items.f_41852_) pool.add(item);
        }
        // An empty pool yields null, which roll logs and skips. Otherwise the choice is handed to
        // PageRarity.pickItem with the same random source that roll uses.
        return pool.isEmpty() ? null : PageRarity.pickItem(pool, random);
    }
}
