/*
 * Decides where floating-island clusters sit and which region kind each grid cell gets, using only
 * cell coordinates and a salt from the active layout. The world is cut into square cells. hash
 * seeds every choice, kindOf ranks a cell's kind, relativeSpotsOf builds the islands around the
 * origin, and spotsOf shifts them by clusterCentreX/Z into block coordinates. biomeRadiusOf and
 * regionAt turn each cluster into a disc of region, tested over the 3×3 cells around a block.
 * Every method reads the active Layout from a per-thread slot, so callers must wrap work in
 * with(...) to use anything other than the overworld layout.
 */
package com.allenia.goldswands.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class FloatingIslandRegions {
    public static final int REGION_NONE = 0;
    public static final int REGION_NORMAL = 1;
    public static final int REGION_HAVEN = 2;
    public static final int REGION_ISLES = 3;
    public static final int REGION_CONTINENT = 4;
    public static final int REGION_ATLAS = 5;

    /**
     * Cell width, margins and the height band feed only OVERWORLD_LAYOUT; the sky layout passes
     * its own numbers.
     */
    public static final int CELL_SIZE_BLOCKS = 810;
    public static final int BIOME_AIR_MARGIN = 40;
    public static final int BIOME_RADIUS_BLOCKS = 80;
    public static final int MIN_Y = 170;
    public static final int MAX_Y = 240;

    private static final long SALT = 1397446985L;
    private static final int EDGE_MARGIN = 160;
    private static final int HAVEN_ONE_IN = 10;
    private static final int ISLES_IN_NINETY = 15;
    private static final int LARGE_ONE_IN = 8;
    private static final int LARGE_MIN = 30;
    private static final int LARGE_MAX = 45;
    private static final int MEDIUM_MIN = 24;
    private static final int MEDIUM_MAX = 40;
    private static final int SMALL_MIN = 12;
    private static final int SMALL_MAX = 20;
    private static final int ISLES_MIN_COUNT = 4;
    private static final int ISLES_MAX_COUNT = 7;
    private static final int ISLES_MIN_GAP = 12;
    private static final int ISLES_MAX_GAP = 30;

    private FloatingIslandRegions() {}

    /**
     * Holds one set of tuning per dimension. packed replaces edgeMargin with a margin sized to the
     * cluster plus half of packSeam. noisy scales outlines by outlineFactor and switches isles
     * cells to scattered placement. A havenOneIn, continentOneIn or atlasOneIn of 0 turns that
     * kind off.
     */
    public record Layout(int cellSize, int edgeMargin, int minY, int maxY, long salt, int havenOneIn,
                         int islesInNinety, boolean packed, int packSeam, float settlementChance,
                         boolean noisy, int continentOneIn, int atlasOneIn) {}

    /**
     * Both continent and atlas rates are 0, so those kinds never occur here; about one cell in 10
     * is a haven, and 15 in 90 of the rest are isles.
     */
    public static final Layout OVERWORLD_LAYOUT = new Layout(CELL_SIZE_BLOCKS, EDGE_MARGIN, MIN_Y, MAX_Y, SALT,
        HAVEN_ONE_IN, ISLES_IN_NINETY, false, 0, 0.5F, false, 0, 0);

    /**
     * With havenOneIn 0 and islesInNinety 90, floorMod(hash, 90) < 90 always holds, so every sky
     * realm cell that is neither atlas nor continent is an isles cell.
     */
    public static final Layout SKY_REALM_LAYOUT = new Layout(240, 0, 60, 280, 1397446994L,
        0, 90, true, 20, 0.08F, true, 6, 10);

    /**
     * Every lookup reads the layout through this per-thread slot, which starts as the overworld
     * layout, so threads working on different dimensions don't see each other's layout.
     */
    private static final ThreadLocal<Layout> CURRENT = ThreadLocal.<Layout>withInitial(() -> OVERWORLD_LAYOUT);

    public static Layout layout() {
        return CURRENT.get();
    }

    public static Layout layoutFor(ResourceKey<Level> dimension) {
        return dimension == ModDimensions.SKY_REALM ? SKY_REALM_LAYOUT : OVERWORLD_LAYOUT;
    }

    /**
     * Restores the previous layout in finally, so nested calls unwind in order and an exception in
     * body doesn't leave the thread on the wrong layout.
     */
    public static <T> T with(Layout layout, Supplier<T> body) {
        Layout previous = CURRENT.get();
        CURRENT.set(layout);
        try {
            return body.get();
        } finally {
            CURRENT.set(previous);
        }
    }

    /**
     * Routes through the Supplier form so the same restore applies.
     */
    public static void with(Layout layout, Runnable body) {
        with(layout, () -> {
            body.run();
            return null;
        });
    }

    // Deterministic per-cell hash, finished with a 64-bit mixing step.
    private static long hash(long cellX, long cellZ, long extra) {
        // extra gives each decision its own independent roll for the same cell: 1 and 2 for the
        // centre offsets, 3 haven, 7 isles, 9 continent, 95 atlas, and so on. Adding the layout
        // salt makes the same cell roll differently under each layout.
        long h = cellX * 341873128712L + cellZ * 132897987541L + layout().salt() + extra;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    /**
     * Gives the cluster centre's offset inside its cell, in blocks. Unpacked, the margin is fixed:
     * a cell of 810 with margin 160 gives span 490 and offsets 160 to 649. Packed, the margin is
     * the cluster's own reach plus half the seam, plus spill beside a continent, capped at half a
     * cell, so the whole cluster stays inside. With cell 240, seam 20 and reach 80, the margin is
     * 90 and offsets run 90 to 149. At the cap, span clamps to 1 and the centre sits mid-cell.
     */
    private static int inCell(long cellX, long cellZ, long extra) {
        int margin = layout().packed()
            ? Math.min(layout().cellSize() / 2,
                clusterReach(cellX, cellZ) + layout().packSeam() / 2 + continentSpill(cellX, cellZ))
            : layout().edgeMargin();
        int span = Math.max(1, layout().cellSize() - margin * 2);
        return margin + Math.floorMod(hash(cellX, cellZ, extra), span);
    }

    /**
     * Checks the eight surrounding cells with kindOf only, which uses nothing but hashes, so this
     * never recurses back into spot building.
     */
    private static boolean besideContinent(long cellX, long cellZ) {
        if (layout().continentOneIn() <= 0) {
            return false;
        }
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && kindOf(cellX + dx, cellZ + dz) == REGION_CONTINENT) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final int CONTINENT_SPILL = 24;

    /**
     * The same 24 blocks both push the cluster centre inward in inCell and shrink the scattered
     * reach ceiling.
     */
    private static int continentSpill(long cellX, long cellZ) {
        return besideContinent(cellX, cellZ) ? CONTINENT_SPILL : 0;
    }

    private static final int CONTINENT_BESIDE_CONTINENT_MAX = 80;

    /**
     * Returns the farthest island edge from the cluster centre: each spot's distance plus its
     * radius, with the radius scaled by outlineFactor when outlines are noisy.
     */
    private static int clusterReach(long cellX, long cellZ) {
        int reach = 0;
        for (IslandSpot spot : relativeSpotsOf(cellX, cellZ)) {
            double dist = Math.sqrt((double) spot.x() * spot.x() + (double) spot.z() * spot.z());
            if (layout().noisy()) {
                reach = Math.max(reach, (int) Math.ceil(dist + spot.radius() * outlineFactor(spot.tier())));
            } else {
                reach = Math.max(reach, (int) Math.ceil(dist) + spot.radius());
            }
        }
        return reach;
    }

    public static final double NOISY_OUTLINE_MAX = 1.33;
    public static final double CONTINENT_OUTLINE_MAX = 1.42;

    /**
     * Continents get the wider outline allowance; every other tier shares the noisy maximum.
     */
    public static double outlineFactor(int tier) {
        return tier == TIER_CONTINENT ? CONTINENT_OUTLINE_MAX : NOISY_OUTLINE_MAX;
    }

    /**
     * floorDiv keeps negative coordinates in the right cell: with cell size 810, block -1 maps to
     * cell -1, not 0.
     */
    public static long cellOf(int blockCoord) {
        return Math.floorDiv(blockCoord, layout().cellSize());
    }

    /**
     * Adds an offset to the cell's origin; the offset uses salt 1 here and salt 2 for Z, so the
     * two axes vary independently.
     */
    public static int clusterCentreX(long cellX, long cellZ) {
        return (int) (cellX * layout().cellSize()) + inCell(cellX, cellZ, 1L);
    }

    public static int clusterCentreZ(long cellX, long cellZ) {
        return (int) (cellZ * layout().cellSize()) + inCell(cellX, cellZ, 2L);
    }

    public static boolean isHaven(long cellX, long cellZ) {
        return layout().havenOneIn() > 0 && Math.floorMod(hash(cellX, cellZ, 3L), layout().havenOneIn()) == 0;
    }

    public static boolean isIsles(long cellX, long cellZ) {
        return !isHaven(cellX, cellZ) && Math.floorMod(hash(cellX, cellZ, 7L), 90) < layout().islesInNinety();
    }

    public static boolean isContinent(long cellX, long cellZ) {
        return layout().continentOneIn() > 0 && Math.floorMod(hash(cellX, cellZ, 9L), layout().continentOneIn()) == 0;
    }

    public static boolean isAtlas(long cellX, long cellZ) {
        return layout().atlasOneIn() > 0 && Math.floorMod(hash(cellX, cellZ, 95L), layout().atlasOneIn()) == 0;
    }

    /**
     * Checks kinds in priority order, so a cell that rolls several takes the first; isIsles
     * already excludes havens.
     */
    public static int kindOf(long cellX, long cellZ) {
        if (isAtlas(cellX, cellZ)) {
            return REGION_ATLAS;
        }
        if (isContinent(cellX, cellZ)) {
            return REGION_CONTINENT;
        }
        if (isHaven(cellX, cellZ)) {
            return REGION_HAVEN;
        }
        return isIsles(cellX, cellZ) ? REGION_ISLES : REGION_NORMAL;
    }

    public static final int TIER_SMALL = 0;
    public static final int TIER_MEDIUM = 1;
    public static final int TIER_LARGE = 2;
    public static final int TIER_ISLET = 3;
    public static final int TIER_CONTINENT = 4;
    public static final int TIER_ATLAS = 5;

    private static final int ATLAS_MIN = 50;
    private static final int ATLAS_MAX = 65;

    /**
     * Holds an island centre, a radius in blocks and one of the TIER constants; positions stay
     * relative to the cluster centre until spotsOf shifts them.
     */
    public record IslandSpot(int x, int z, int radius, int tier) {}

    /**
     * Builds a new list on every call, each spot shifted by the cluster centre into absolute block
     * coordinates.
     */
    public static List<IslandSpot> spotsOf(long cellX, long cellZ) {
        int centreX = clusterCentreX(cellX, cellZ);
        int centreZ = clusterCentreZ(cellX, cellZ);
        List<IslandSpot> relative = relativeSpotsOf(cellX, cellZ);
        List<IslandSpot> spots = new ArrayList<>(relative.size());
        for (IslandSpot spot : relative) {
            spots.add(new IslandSpot(centreX + spot.x(), centreZ + spot.z(), spot.radius(), spot.tier()));
        }
        return spots;
    }

    /**
     * Atlas cells get one large island, and continents and noisy isles cells have their own
     * builders. Other non-isles cells get one island whose tier and size share salt 11. Flat isles
     * cells get a centre island with a ring of count-1 islands around it.
     */
    private static List<IslandSpot> relativeSpotsOf(long cellX, long cellZ) {
        int kind = kindOf(cellX, cellZ);
        if (kind == REGION_ATLAS) {
            return List.of(new IslandSpot(0, 0, range(hash(cellX, cellZ, 96L), ATLAS_MIN, ATLAS_MAX), TIER_ATLAS));
        }
        if (kind == REGION_CONTINENT) {
            return continentSpotsOf(cellX, cellZ);
        }
        if (kind == REGION_ISLES && layout().noisy()) {
            return scatteredSpotsOf(cellX, cellZ);
        }
        int centreX = 0;
        int centreZ = 0;
        if (kind != REGION_ISLES) {
            return List.of(new IslandSpot(centreX, centreZ, singleIslandRadius(cellX, cellZ), singleIslandTier(cellX, cellZ)));
        }
        // range is inclusive at both ends, so count is 4 to 7.
        int count = range(hash(cellX, cellZ, 31L), ISLES_MIN_COUNT, ISLES_MAX_COUNT);
        int[] radii = new int[count];
        for (int i = 0; i < count; i++) {
            radii[i] = islesIslandRadius(cellX, cellZ, i);
        }
        List<IslandSpot> spots = new ArrayList<>(count);
        spots.add(new IslandSpot(centreX, centreZ, radii[0], islesIslandTier(cellX, cellZ, 0)));
        int ring = count - 1;
        if (ring <= 0) {
            return spots;
        }
        int widestOnRing = 0;
        for (int i = 1; i < count; i++) {
            widestOnRing = Math.max(widestOnRing, radii[i]);
        }
        int gap = range(hash(cellX, cellZ, 32L), ISLES_MIN_GAP, ISLES_MAX_GAP);
        // The ring must clear the centre island and keep neighbouring ring islands apart.
        double fromCentreIsland = radii[0] + gap + widestOnRing;
        // For neighbouring ring islands to stay 2·widest+gap apart as a chord, the ring radius
        // must be at least that over 2·sin(π/ring). Example with ring 4, centre radius 24, widest
        // 20 and gap 12: fromCentreIsland is 56 and fromNeighbours is 52/1.414 ≈ 36.8, so the ring
        // radius is 56.
        double fromNeighbours = ring < 2 ? 0 : (2.0 * widestOnRing + gap) / (2.0 * Math.sin(Math.PI / ring));

        int ringRadius = (int) Math.ceil(Math.max(fromCentreIsland, fromNeighbours));
        // A start angle of 0 to 6.27 radians rotates the ring per cell; islands then sit at equal
        // steps of 2π/ring.
        double startAngle = Math.floorMod(hash(cellX, cellZ, 33L), 628) / 100.0;
        for (int i = 1; i < count; i++) {
            double angle = startAngle + (2 * Math.PI / ring) * (i - 1);
            spots.add(new IslandSpot(centreX + (int) Math.round(Math.cos(angle) * ringRadius),
                centreZ + (int) Math.round(Math.sin(angle) * ringRadius),
                radii[i], islesIslandTier(cellX, cellZ, i)));
        }
        return spots;
    }

    /**
     * Samples the noise at a third of the cell grid, so neighbouring cells get similar densities;
     * a noise value v becomes 0.5 + v/2.
     */
    public static double densityOf(long cellX, long cellZ) {
        return 0.5 + 0.5 * SkyNoise.fbm(cellX / 3.0, cellZ / 3.0, layout().salt() + 77L, 2);
    }

    private static final double DENSITY_SCALE_CELLS = 3.0;
    private static final int SCATTER_MIN_COUNT = 2;
    private static final int SCATTER_MAX_COUNT = 10;
    private static final double SCATTER_GAP_SPARSE = 30;
    private static final double SCATTER_GAP_DENSE = 8;
    private static final int SCATTER_LARGE_PERCENT = 15;
    private static final double SCATTER_SPACING = 1.12;
    private static final int SCATTER_ATTEMPTS = 24;
    private static final double SCATTER_EMPTY_BELOW = 0.38;
    private static final int SCATTER_EMPTY_PERCENT = 55;

    private static final int SCATTER_MIN_REACH = 70;

    /**
     * Gives the farthest a packed island edge may reach from the centre: half a cell, less half
     * the seam and 2 blocks. The sky layout gives 120 - 10 - 2 = 108.
     */
    private static int maxPackedReach() {
        return layout().cellSize() / 2 - layout().packSeam() / 2 - 2;
    }

    /**
     * Denser cells get more islands, smaller gaps and fewer medium islands. The first island sits
     * at the centre, and each later one is attached beside a randomly chosen island already
     * placed. An island is dropped if none of its attempts fits, so the list can be shorter than
     * count.
     */
    private static List<IslandSpot> scatteredSpotsOf(long cellX, long cellZ) {
        double density = densityOf(cellX, cellZ);

        // Below density 0.38, 55 rolls in 100 leave the cell with no islands at all.
        if (density < SCATTER_EMPTY_BELOW
            && Math.floorMod(hash(cellX, cellZ, 35L), 100) < SCATTER_EMPTY_PERCENT) {
            return List.of();
        }
        // Example at density 0.5: round(5.5) is 6, the -1..1 roll gives 5 to 7, and the result is
        // then clamped to 2..10.
        int count = (int) Math.round(SCATTER_MIN_COUNT
            + density * 7.0)
            + range(hash(cellX, cellZ, 31L), -1, 1);
        count = Math.max(SCATTER_MIN_COUNT, Math.min(SCATTER_MAX_COUNT, count));

        // The gap falls linearly from 30 at density 0 to 8 at density 1, so density 0.5 gives 19;
        // mediumPercent at 0.5 is 45.
        double gapBase = SCATTER_GAP_SPARSE + (SCATTER_GAP_DENSE - SCATTER_GAP_SPARSE) * density;

        int mediumPercent = (int) Math.round(25 + 40 * (1.0 - density));

        // Rolls the reach ceiling from 70 up to maxPackedReach minus spill. With the sky layout
        // that is 70 to 108, or 70 to 84 beside a continent. max(1, …) keeps the floorMod divisor
        // positive if that range is empty.
        int maxReach = SCATTER_MIN_REACH
            + Math.floorMod(hash(cellX, cellZ, 36L),
                Math.max(1, maxPackedReach() - continentSpill(cellX, cellZ) - SCATTER_MIN_REACH + 1));

        List<IslandSpot> spots = new ArrayList<>(count);
        if (Math.floorMod(hash(cellX, cellZ, 34L), 100) < SCATTER_LARGE_PERCENT) {
            spots.add(new IslandSpot(0, 0, range(hash(cellX, cellZ, 12L), LARGE_MIN, LARGE_MAX), TIER_LARGE));
        } else {
            spots.add(scatteredMember(cellX, cellZ, 0, mediumPercent, 0, 0));
        }
        for (int i = 1; i < count; i++) {
            IslandSpot sized = scatteredMember(cellX, cellZ, i, mediumPercent, 0, 0);
            int r = sized.radius();
            // Try to attach the island next to an already placed one, within reach and clear of the rest.
            for (int attempt = 0; attempt < SCATTER_ATTEMPTS; attempt++) {
                // Derives the salts from i and attempt, so each attempt draws its own parent,
                // angle and gap.
                long salt = 200 + i * 64L + attempt * 2L;
                IslandSpot parent = spots.get(Math.floorMod(hash(cellX, cellZ, salt), spots.size()));
                double angle = Math.floorMod(hash(cellX, cellZ, salt + 1), 6283) / 1000.0;
                double gap = gapBase * (0.8 + Math.floorMod(hash(cellX, cellZ, salt + 500), 60) / 100.0);
                // Keeps the two outlines apart by the spacing factor plus a gap of 0.8 to 1.39
                // times gapBase. That gap exceeds the 0.6·gapBase that clearOf checks, so apart
                // from rounding the parent itself doesn't block the candidate.
                double d = (parent.radius() + r) * SCATTER_SPACING + gap;
                int x = parent.x() + (int) Math.round(Math.cos(angle) * d);
                int z = parent.z() + (int) Math.round(Math.sin(angle) * d);
                // Accepts the spot only if its scaled outline stays within maxReach of the cluster
                // centre and it clears every placed island; the first success ends the attempts.
                if (Math.sqrt((double) x * x + (double) z * z) + r * NOISY_OUTLINE_MAX <= maxReach
                    && clearOf(spots, x, z, r, gapBase * 0.6)) {
                    spots.add(new IslandSpot(x, z, r, sized.tier()));
                    break;
                }
            }
        }
        return spots;
    }

    /**
     * Picks medium with chance mediumPercent in 100 from salt 40+i, otherwise small; x and z pass
     * through unchanged.
     */
    private static IslandSpot scatteredMember(long cellX, long cellZ, int i, int mediumPercent, int x, int z) {
        if (Math.floorMod(hash(cellX, cellZ, 40 + i), 100) < mediumPercent) {
            return new IslandSpot(x, z, range(hash(cellX, cellZ, 60 + i), MEDIUM_MIN, MEDIUM_MAX), TIER_MEDIUM);
        }
        return new IslandSpot(x, z, range(hash(cellX, cellZ, 80 + i), SMALL_MIN, SMALL_MAX), TIER_SMALL);
    }

    /**
     * Rejects a candidate whose centre lies closer to any placed island than their spaced radii
     * plus gap. A continent counts with its wider outline factor in place of the spacing factor.
     * An empty list always passes.
     */
    private static boolean clearOf(List<IslandSpot> spots, int x, int z, int r, double gap) {
        for (IslandSpot other : spots) {
            double reach = other.tier() == TIER_CONTINENT
                ? other.radius() * CONTINENT_OUTLINE_MAX + r * SCATTER_SPACING
                : (other.radius() + r) * SCATTER_SPACING;
            double dx = x - other.x();
            double dz = z - other.z();
            if (Math.sqrt(dx * dx + dz * dz) < reach + gap) {
                return false;
            }
        }
        return true;
    }

    private static final int CONTINENT_MIN = 70;
    private static final int CONTINENT_MAX = 100;
    private static final int CONTINENT_MAX_SATELLITES = 3;

    /**
     * Rolls a radius of 70 to 100, capped at 80 beside another continent. Up to 3 small satellites
     * are placed just outside the continent's noisy outline, at distance d from its centre.
     */
    private static List<IslandSpot> continentSpotsOf(long cellX, long cellZ) {
        List<IslandSpot> spots = new ArrayList<>();
        int radius = range(hash(cellX, cellZ, 90), CONTINENT_MIN, CONTINENT_MAX);
        if (besideContinent(cellX, cellZ)) {
            radius = Math.min(radius, CONTINENT_BESIDE_CONTINENT_MAX);
        }
        spots.add(new IslandSpot(0, 0, radius, TIER_CONTINENT));

        int maxReach = maxPackedReach();
        int satellites = range(hash(cellX, cellZ, 91L), 0, CONTINENT_MAX_SATELLITES);
        for (int k = 0; k < satellites; k++) {
            int r = range(hash(cellX, cellZ, 92L + k), SMALL_MIN, SMALL_MAX);
            for (int attempt = 0; attempt < 12; attempt++) {
                long salt = 300L + k * 32L + attempt * 2L;
                double angle = Math.floorMod(hash(cellX, cellZ, salt), 6283) / 1000.0;
                double gap = range(hash(cellX, cellZ, salt + 1), 10, 22);
                double d = radius * CONTINENT_OUTLINE_MAX + r * SCATTER_SPACING + gap;
                int x = (int) Math.round(Math.cos(angle) * d);
                int z = (int) Math.round(Math.sin(angle) * d);
                // An attempt whose outline would pass maxReach abandons this satellite entirely
                // rather than rolling another gap.
                if (d + r * NOISY_OUTLINE_MAX > maxReach) {
                    break;
                }
                if (clearOf(spots, x, z, r, gap * 0.6)) {
                    spots.add(new IslandSpot(x, z, r, TIER_SMALL));
                    break;
                }
            }
        }
        return spots;
    }

    /**
     * Shares roll salt 11 with singleIslandRadius, where LARGE_ONE_IN is also 8. A multiple of 8
     * is large, otherwise even is medium and odd is small, so tier and radius always agree.
     */
    private static int singleIslandTier(long cellX, long cellZ) {
        long roll = hash(cellX, cellZ, 11L);
        if (Math.floorMod(roll, 8) == 0) {
            return TIER_LARGE;
        }
        return Math.floorMod(roll, 2) == 0 ? TIER_MEDIUM : TIER_SMALL;
    }

    /**
     * Uses the parity of salt 40+index, the same choice islesIslandRadius makes between the medium
     * and small ranges.
     */
    private static int islesIslandTier(long cellX, long cellZ, int index) {
        return Math.floorMod(hash(cellX, cellZ, 40L + index), 2) == 0 ? TIER_MEDIUM : TIER_SMALL;
    }

    private static int singleIslandRadius(long cellX, long cellZ) {
        long roll = hash(cellX, cellZ, 11L);
        if (Math.floorMod(roll, LARGE_ONE_IN) == 0) {
            return range(hash(cellX, cellZ, 12L), LARGE_MIN, LARGE_MAX);
        }
        if (Math.floorMod(roll, 2) == 0) {
            return range(hash(cellX, cellZ, 13L), MEDIUM_MIN, MEDIUM_MAX);
        }
        return range(hash(cellX, cellZ, 14L), SMALL_MIN, SMALL_MAX);
    }

    private static int islesIslandRadius(long cellX, long cellZ, int index) {
        return Math.floorMod(hash(cellX, cellZ, 40L + index), 2) == 0
            ? range(hash(cellX, cellZ, 60L + index), MEDIUM_MIN, MEDIUM_MAX)
            : range(hash(cellX, cellZ, 80L + index), SMALL_MIN, SMALL_MAX);
    }

    /**
     * The range is inclusive: range(h, 12, 20) is 12 + floorMod(h, 9), giving 12 to 20. floorMod
     * keeps negative hashes in range.
     */
    private static int range(final long h, final int min, final int max) {
        return min + Math.floorMod(h, max - min + 1);
    }

    /**
     * Noisy layouts add 0.4 of each radius on top of the outline factor, plus 16 blocks; flat
     * layouts add a 40-block air margin. The result is never under 80: an overworld single island
     * of radius 30 gives 30 + 40 = 70, which is raised to 80. Empty scattered cells still get 80.
     */
    public static int biomeRadiusOf(long cellX, long cellZ) {
        int centreX = clusterCentreX(cellX, cellZ);
        int centreZ = clusterCentreZ(cellX, cellZ);
        int extent = 0;
        for (IslandSpot spot : spotsOf(cellX, cellZ)) {
            int dx = spot.x() - centreX;
            int dz = spot.z() - centreZ;
            double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
            if (layout().noisy()) {
                extent = Math.max(extent,
                    (int) Math.ceil(dist + spot.radius() * (outlineFactor(spot.tier()) + 0.4)) + 16);
            } else {
                extent = Math.max(extent, (int) Math.ceil(dist) + spot.radius());
            }
        }
        if (layout().noisy()) {
            return Math.max(BIOME_RADIUS_BLOCKS, extent);
        }
        return Math.max(BIOME_RADIUS_BLOCKS, extent + BIOME_AIR_MARGIN);
    }

    /**
     * A Y outside [minY, maxY] inclusive is never a region. The block's own cell and its eight
     * neighbours are tested because a cluster's disc can cross cell borders. Where discs overlap,
     * the first cell in dx-then-dz order wins.
     */
    public static int regionAt(int blockX, int blockY, int blockZ) {
        if (blockY < layout().minY() || blockY > layout().maxY()) {
            return REGION_NONE;
        }
        long baseX = cellOf(blockX);
        long baseZ = cellOf(blockZ);
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                long cx = baseX + dx;
                long cz = baseZ + dz;
                int ddx = blockX - clusterCentreX(cx, cz);
                int ddz = blockZ - clusterCentreZ(cx, cz);
                int radius = biomeRadiusOf(cx, cz);
                if (ddx * ddx + ddz * ddz <= radius * radius) {
                    return kindOf(cx, cz);
                }
            }
        }
        return REGION_NONE;
    }

    /**
     * Shifting left by 2 multiplies by 4, so quart 10 tests block 40.
     */
    public static int regionAtQuart(int quartX, int quartY, int quartZ) {
        return regionAt(quartX << 2, quartY << 2, quartZ << 2);
    }
}
