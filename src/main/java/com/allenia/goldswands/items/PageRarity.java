/*
 * Weights candidate items for random selection: ids in HALF weigh 1 and everything else weighs
 * NORMAL, which is 2. pick adds up the weights, draws a roll below that total, then walks the pool
 * subtracting each weight until the roll drops below zero.
 */
package com.allenia.goldswands.items;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * How common a candidate magic item is. A candidate's {@code weight()} is the number of slots it occupies
 * in a weighted pool: {@link #NORMAL} items take a full weight, listed {@linkplain #HALF half-rate} items
 * take half of it. Anything left off the half list is a normal item.
 */
public final class PageRarity {

    private PageRarity() {}

    /** Weight of a normal-rate item; half-rate items weigh half of it. */
    public static final int NORMAL = 2;

    /**
     * Half-rate item ids (namespace:path).
     */
    private static final Set<String> HALF = Set.of(
            "goldswands:soul_rupture");

    /** Weight for an item by its registry id string. {@link #HALF} ids weigh half; the rest weigh {@link #NORMAL}. */
    public static int weight(String id) {
        // Integer division: NORMAL / 2 is 1, and an odd NORMAL would round down.
        return HALF.contains(id) ? NORMAL / 2 : NORMAL;
    }

    /** Weight for an item (looks up its registry id). */
    public static int weight(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry id falls back to NORMAL weight.
        return id == null ? NORMAL : weight(id.toString());
    }

    /**
     * Weighted random pick from {@code pool}, using {@code asItem} to read each candidate's item. Entries
     * are picked in proportion to their {@link #weight(Item)}, so {@link #HALF} items appear half as often
     * as normal ones. Returns {@code null} for an empty pool.
     */
    public static <T> T pick(List<T> pool, Function<T, Item> asItem, RandomSource random) {
        if (pool.isEmpty()) return null;
        int total = 0;
        // asItem runs twice per entry, here and in the walk below, so it must map each entry to
        // the same item both times or the walk won't match the total.
        for (T t : pool) total += weight(asItem.apply(t));
        int roll = random.m_188503_(total);
        for (T t : pool) {
            roll -= weight(asItem.apply(t));
            // For a pool [A normal, B half] the total is 3: rolls 0 and 1 land on A and roll 2
            // lands on B, so B is picked one time in three.
            if (roll < 0) return t;
        }
        return pool.get(pool.size() - 1); // unreachable with a positive total, kept for safety
    }

    /** Convenience overload for a pool of plain items. Returns {@code null} for an empty pool. */
    public static Item pickItem(List<Item> pool, RandomSource random) {
        return pick(pool, i -> i, random);
    }
}
