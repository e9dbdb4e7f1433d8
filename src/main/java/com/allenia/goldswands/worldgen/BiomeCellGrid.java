/*
 * Decides, per quart column, whether it lies inside a Dracosian or a Decayed blob. Each biome has
 * its own cell size, salt and selection rate. bucket picks which cells hold a blob, and mix with
 * small salt offsets derives each blob's centre jitter, radius, angle and stretch. inBlob warps
 * the query point with noise, checks the blobs of the nine cells around it and compares a rotated,
 * stretched distance with a noisy edge threshold. Everything is a pure function of the coordinates
 * and the fixed salts, with no shared state.
 */
package com.allenia.goldswands.worldgen;

/**
 * Scatters the Dracosian and Decayed areas as {@link SkyNoise}-warped, per-cell-jittered,
 * rotated and stretched blobs on a per-biome cell grid. One shared function — {@link #inBlob} —
 * decides membership for both.
 */
public final class BiomeCellGrid {
    /** Quarts per Dracosian cell. */
    public static final int DRACOSIAN_CELL_QUARTS = 128;
    /** Dracosian cell size in blocks. */
    public static final int DRACOSIAN_CELL_BLOCKS = DRACOSIAN_CELL_QUARTS * 4;
    /** Roughly one Dracosian cell in eight holds a blob. */
    public static final int DRACOSIAN_ONE_IN = 8;

    /**
     * Each biome's salt keeps its cell hashes apart from the other's. Offsets from it, +1 through
     * +15, give separate hash and noise streams for each blob property.
     */
    private static final long DRACOSIAN_SALT = 0x44524143L; // "DRAC"

    /** Quarts per Decayed cell. */
    public static final int DECAYED_CELL_QUARTS = 96;
    /**
     * 96 quarts × 4 = 384 blocks per Decayed cell.
     */
    public static final int DECAYED_CELL_BLOCKS = DECAYED_CELL_QUARTS * 4;
    /** Roughly one Decayed cell in sixteen holds a blob. */
    public static final int DECAYED_ONE_IN = 16;

    private static final long DECAYED_SALT = 0x44454341L; // "DECA"

    /** How far the warp can push a sample, as a fraction of a cell. */
    private static final double WARP = 0.22;
    /** How far a blob centre can stray from its cell centre, as a fraction of a cell. */
    private static final double JITTER = 0.15;
    /** Blob radius range, as a fraction of a cell. */
    private static final double RADIUS_MIN = 0.52;
    /**
     * Radii run from 0.52 to just under 0.66 of a cell. For a 128-quart Dracosian cell that is
     * about 66.6 to 84.5 quarts.
     */
    private static final double RADIUS_RANGE = 0.14;
    /** Smallest cross-axis stretch factor of a blob. */
    private static final double STRETCH_MIN = 0.55;
    /** Depth of the large edge lobes. */
    private static final double LOBES = 0.38;
    /** Depth of the fine edge roughness. */
    private static final double EDGE_ROUGHNESS = 0.12;

    private BiomeCellGrid() {}

    /** Does this cell hold a Dracosian blob? */
    public static boolean isDracosianCell(int cellX, int cellZ) {
        return bucket(cellX, cellZ, DRACOSIAN_SALT, DRACOSIAN_ONE_IN);
    }

    /** Is this quart inside any Dracosian blob? */
    public static boolean isDracosianCellAtQuart(int quartX, int quartZ) {
        return inBlob(quartX, quartZ, DRACOSIAN_CELL_QUARTS, DRACOSIAN_SALT, DRACOSIAN_ONE_IN);
    }

    /** Does this cell hold a Decayed blob? */
    public static boolean isDecayedCell(int cellX, int cellZ) {
        return bucket(cellX, cellZ, DECAYED_SALT, DECAYED_ONE_IN);
    }

    /** Is this quart inside any Decayed blob? */
    public static boolean isDecayedCellAtQuart(int quartX, int quartZ) {
        return inBlob(quartX, quartZ, DECAYED_CELL_QUARTS, DECAYED_SALT, DECAYED_ONE_IN);
    }

    /** Blob membership of a quart, checking the blobs of the surrounding 3×3 cells. */
    private static boolean inBlob(int quartX, int quartZ, int cellQuarts, long salt, int oneIn) {
        // Warp the lookup point so blobs don't sit on a plain lattice.
        double warpScale = cellQuarts * 0.45;
        // The warp offset is cellQuarts × 0.22 times the fbm value, for example 28.16 quarts per
        // unit of fbm for Dracosian cells. The noise is sampled at a scale of 0.45 cells, which is
        // 57.6 quarts there.
        double wx = quartX + cellQuarts * WARP * SkyNoise.fbm(quartX / warpScale, quartZ / warpScale, salt + 1, 2);
        double wz = quartZ + cellQuarts * WARP * SkyNoise.fbm(quartX / warpScale, quartZ / warpScale, salt + 2, 2);

        // floorDiv sends negative coordinates to the right cell. For example, with 128-quart cells
        // a warped X of −1 lands in cell −1, not cell 0.
        int baseX = Math.floorDiv((int) Math.floor(wx), cellQuarts);
        int baseZ = Math.floorDiv((int) Math.floor(wz), cellQuarts);
        double lobeScale = cellQuarts * 0.3;
        double edgeScale = cellQuarts * 0.1;
        double edge = Double.NaN;
        // All nine neighbouring cells are checked because a jittered, stretched blob with bulging
        // edges can reach past its own cell into the warped point's cell.
        for (int dcx = -1; dcx <= 1; dcx++) {
            for (int dcz = -1; dcz <= 1; dcz++) {
                int cx = baseX + dcx;
                int cz = baseZ + dcz;
                if (!bucket(cx, cz, salt, oneIn)) continue;
                // The centre lies between 0.35 and just under 0.65 of the way across its cell on
                // each axis, in quarts.
                double centreX = (cx + 0.5 + JITTER * signedUnit(mix(cx, cz, salt + 11))) * cellQuarts;
                double centreZ = (cz + 0.5 + JITTER * signedUnit(mix(cx, cz, salt + 12))) * cellQuarts;
                double radius = (RADIUS_MIN + RADIUS_RANGE * unit(mix(cx, cz, salt + 13))) * cellQuarts;
                // An angle in [0, π) is enough, since the stretched shape is symmetric under a
                // half turn.
                double angle = unit(mix(cx, cz, salt + 14)) * Math.PI;
                // Stretch runs from 0.55 to just under 1. Dividing the cross-axis distance by it
                // makes a blob narrower across than along.
                double stretch = STRETCH_MIN + (1 - STRETCH_MIN) * unit(mix(cx, cz, salt + 15));
                double ddx = wx - centreX;
                double ddz = wz - centreZ;
                double along = ddx * Math.cos(angle) + ddz * Math.sin(angle);
                // Scaling the distance by sqrt(stretch) gives semi-axes of radius/√stretch along
                // and radius·√stretch across, so the area stays close to that of a circle of the
                // base radius.
                double across = (-ddx * Math.sin(angle) + ddz * Math.cos(angle)) / stretch;
                // Distance in blob radii along the rotated, stretched axes.
                double dist = Math.sqrt(along * along + across * across) * Math.sqrt(stretch) / radius;
                // Far quarts skip the edge noise, which is fetched once and shared by all cells.
                if (dist > 1.5) continue;
                // The edge noise depends only on the warped point, not the cell, so it is computed
                // at most once per call and reused.
                if (Double.isNaN(edge)) {
                    edge = 1 + LOBES * SkyNoise.fbm(wx / lobeScale, wz / lobeScale, salt + 3L, 2)
                            + EDGE_ROUGHNESS * SkyNoise.fbm(wx / edgeScale, wz / edgeScale, salt + 4L, 2);
                }
                // The threshold is 1 plus the lobe and roughness noise, so the blob's edge wobbles
                // around the unit distance.
                if (dist < edge) return true;
            }
        }
        // This is reached when none of the nine cells holds a blob that reaches the point.
        return false;
    }

    /**
     * Hashes a cell and salt through three shift-xor and multiply rounds; the per-blob shape
     * values are drawn from this.
     */
    private static long mix(int cellX, int cellZ, long salt) {
        long hash = cellX * 0x4f9939f508L + cellZ * 0x1ef1565bd5L + salt;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        return hash;
    }

    /** [0, 1) from a hash. */
    private static double unit(long hash) {
        // floorMod keeps a negative hash in [0, 10000), giving 10000 even steps. For example, a
        // hash of −3 maps to 9997, which gives 0.9997.
        return Math.floorMod(hash, 10000) / 10000.0;
    }

    /** [-1, 1) from a hash. */
    private static double signedUnit(long hash) {
        return unit(hash) * 2.0 - 1.0;
    }

    /**
     * Uses the same seed mix as mix but stops after two rounds, then selects a cell when the hash
     * is a multiple of oneIn. That makes about one cell in eight a Dracosian cell and about one in
     * sixteen a Decayed cell.
     */
    private static boolean bucket(int cellX, int cellZ, long salt, int oneIn) {
        long hash = cellX * 0x4f9939f508L + cellZ * 0x1ef1565bd5L + salt;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        return Math.floorMod(hash, oneIn) == 0;
    }
}
