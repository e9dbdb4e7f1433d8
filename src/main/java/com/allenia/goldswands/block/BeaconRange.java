/*
 * Computes a beacon's effective range from the blocks in its pyramid layers. range tallies every
 * block of those layers by the range of its tier, picks the range with the highest tally, and
 * scales the caller's vanilla range by it. The tier table is built on the first call and then
 * shared by every later call through a static field.
 */
package com.allenia.goldswands.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Beacon range scaled by the pyramid's base: every block in the layers below
 * the beacon counts toward its tier's range, the most numerous tier wins (a
 * tie is won by the smaller range), and the vanilla range is scaled by that
 * tier relative to {@link #VANILLA_FULL}. Blocks without a tier count as
 * {@link #VANILLA_FULL}.
 */
public final class BeaconRange {
    /** The range of a plain vanilla base; every tier is relative to it. */
    private static final double VANILLA_FULL = 50.0;
    /**
     * Null until tiers() first runs; after that the same map serves every call.
     */
    private static Map<Block, Double> tiers;

    private BeaconRange() {}

    /**
     * Iron and every unlisted block map to VANILLA_FULL, and netherite and cursed steel share
     * 1000.0, so each of these groups pools into a single count.
     */
    private static Map<Block, Double> tiers() {
        if (tiers == null) {
            Map<Block, Double> m = new LinkedHashMap<>();
            m.put(Blocks.f_50075_, VANILLA_FULL);                   // iron
            m.put(Blocks.f_50074_, 70.0);                           // gold
            m.put(Blocks.f_50268_, 100.0);                          // diamond
            m.put(Blocks.f_50090_, 150.0);                          // emerald
            m.put(ModBlocks.DRACOSITE_BLOCK.get(), 200.0);          // dracosite
            m.put(Blocks.f_50721_, 1000.0);                         // netherite
            m.put(ModBlocks.CURSED_STEEL_BLOCK.get(), 1000.0);      // cursed steel
            tiers = m;
        }
        return tiers;
    }

    /** The beacon's effective range: the vanilla range scaled by the dominant base tier. */
    public static double range(
            net.minecraft.world.level.Level level, BlockPos beacon, int levels, double vanillaRange) {
        // With no pyramid levels there is nothing to count, so the vanilla range is returned
        // unscaled.
        if (levels <= 0) return vanillaRange;
        Map<Block, Double> t = tiers();
        // Keyed by range, not by block, so blocks of equal range add to one bucket.
        Map<Double, Integer> counts = new LinkedHashMap<>(); // range -> blocks
        // Layer k lies k blocks below the beacon and spans a (2k+1) by (2k+1) square; e.g. 4
        // levels count 9+25+49+81 = 164 blocks.
        for (int k = 1; k <= levels; k++) {
            int y = beacon.m_123342_() - k;
            for (int x = beacon.m_123341_() - k; x <= beacon.m_123341_() + k; x++) {
                for (int z = beacon.m_123343_() - k; z <= beacon.m_123343_() + k; z++) {
                    Block b = level.m_8055_(new BlockPos(x, y, z)).m_60734_();
                    counts.merge(t.getOrDefault(b, VANILLA_FULL), 1, Integer::sum);
                }
            }
        }
        double best = VANILLA_FULL;
        // Starting at -1 lets the first bucket win outright, since every bucket holds at least one
        // block.
        int bestCount = -1;
        for (var e : counts.entrySet()) {
            // Example: 82 gold blocks (70.0) against 82 diamond blocks (100.0) is a tie, so 70.0
            // wins.
            if (e.getValue() > bestCount || (e.getValue() == bestCount && e.getKey() < best)) {
                best = e.getKey();
                bestCount = e.getValue();
            }
        }
        // Example: a vanilla range of 50 with a diamond majority gives 50 * 100/50 = 100; with a
        // netherite majority it gives 50 * 20 = 1000.
        return vanillaRange * (best / VANILLA_FULL);
    }
}
