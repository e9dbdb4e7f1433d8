/*
 * Assigns End biomes by a jittered-cell Voronoi layout that stores nothing: every answer comes
 * from a 64-bit hash of cell coordinates and a salt. biomeAt calls ownerCell to find the cell
 * whose centre is nearest among the 3x3 cells around the column, then biomeOfCell rolls that
 * cell's biome from a second hash stream. centreOf repeats the centre formula ownerCell uses
 * inline, so the two must change together.
 */
package com.allenia.goldswands.worldgen;

/**
 * Cell-based biome layout for the End.
 *
 * <p>The plane is split into 512-block cells, each with a deterministic
 * quasi-random centre inside the cell; a column belongs to the cell whose
 * centre is nearest. Each cell rolls a biome: 50% of cells stay vanilla
 * ({@link #VANILLA}), 2% become Shimmer Springs if the cell centre is at
 * least {@link #SHIMMER_MIN_DISTANCE} blocks from the origin (vanilla
 * otherwise), and the remaining 48% are spread over biome indices 0 to 6.
 */
public final class EndBiomeLayout {

    private EndBiomeLayout() {}

    public static final int CELL = 512;
    private static final long SALT = 76340430794060L;

    /** Sentinel: the supplier hands the original biome back unchanged. */
    public static final int VANILLA = -1;

    public static final int SHIMMER_SPRINGS = 7;

    /**
     * Minimum horizontal distance of a cell centre from the origin before
     * that cell can become Shimmer Springs.
     */
    public static final double SHIMMER_MIN_DISTANCE = 2000.0D;

    /** Biome index at (x, z): the biome rolled for the cell that owns this
     *  column, {@link #VANILLA} ({@code -1}) for vanilla cells. */
    public static int biomeAt(int x, int z) {
        long[] oc = ownerCell(x, z);
        return biomeOfCell(oc[0], oc[1]);
    }

    /** Returns {@code {cellX, cellZ}} of the cell owning this column, i.e. the
     *  cell among the 3x3 neighbourhood whose jittered centre is nearest. */
    public static long[] ownerCell(int x, int z) {
        long cx = Math.floorDiv(x, CELL);
        long cz = Math.floorDiv(z, CELL);
        long bestCx = cx, bestCz = cz;
        double best = Double.MAX_VALUE;
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                long ox = cx + dx, oz = cz + dz;
                long h = hash(ox, oz, 1);
                // Salt 1 drives the centres: the low 20 bits give the x jitter and bits from 21 up
                // give the z jitter. Each is mapped into 0.15 to 0.85 of the cell, so a centre
                // lies at least 76.8 blocks inside its cell's edges.
                double px = (ox + 0.15D + 0.7D * unit(h)) * CELL;
                double pz = (oz + 0.15D + 0.7D * unit(h >>> 21)) * CELL;
                double d = (px - x) * (px - x) + (pz - z) * (pz - z);
                // With strict less-than, an exact tie keeps the first candidate visited, starting
                // from dx = -1, dz = -1.
                if (d < best) {
                    best = d;
                    bestCx = ox;
                    bestCz = oz;
                }
            }
        }
        return new long[]{bestCx, bestCz};
    }

    /** Deterministic centre for the given cell. */
    public static int[] centreOf(long cx, long cz) {
        long h = hash(cx, cz, 1);
        // The cast truncates toward zero, so a centre of -100.4 becomes -100 here, while ownerCell
        // compares the unrounded value.
        return new int[]{
                (int) ((cx + 0.15D + 0.7D * unit(h)) * CELL),
                (int) ((cz + 0.15D + 0.7D * unit(h >>> 21)) * CELL)
        };
    }

    public static int biomeOfCell(long cx, long cz) {
        // ~2% of cells are Shimmer Springs cells, gated by the distance of
        // their centre from the origin.
        double roll = unit(hash(cx, cz, 2));
        // Salt 2 makes the biome roll independent of the centre jitter; roll lies in [0, 1), and
        // below 0.50 the cell stays vanilla.
        if (roll < 0.50D) return VANILLA;
        if (roll < 0.52D) {
            int[] c = centreOf(cx, cz);
            // Uses the int centre from centreOf. A centre at (1500, 1400) is about 2052 blocks out
            // and becomes Shimmer Springs, while (1200, 1400) is about 1844 blocks out and stays
            // vanilla.
            return Math.hypot(c[0], c[1]) >= SHIMMER_MIN_DISTANCE ? SHIMMER_SPRINGS : VANILLA;
        }
        // Maps 0.52 to just under 1 onto 0 to 6: roll 0.76 gives 0.24 / 0.48 * 7 = 3.5, truncated
        // to index 3.
        return ((int) ((roll - 0.52D) / 0.48D * 7.0D)) % 7;
    }

    /**
     * Low 20 bits over 2^20, giving 0 up to just under 1 in steps of 1/1048576.
     */
    private static double unit(long h) { return (h & 0xFFFFFL) / (double) (1 << 20); }

    /** Splittable-random-style scalar mix, no java.util.Random allocations in the hot path. */
    private static long hash(long cx, long cz, long salt) {
        // Mixes each coordinate and the salt by multiply and XOR, then applies shift-XOR and
        // multiply rounds so neighbouring cells get unrelated bits.
        long h = cx * 0x9E3779B97F4A7C15L
                ^ cz * 0xC2B2AE3D27D4EB4FL
                ^ (SALT + salt) * 1609587929392839161L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCBL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }
}
