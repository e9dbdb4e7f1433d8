/*
 * Builds floating sky islands as a world-generation feature, one chunk at a time. For each chunk
 * it rebuilds, from seeded hashes of grid-cell coordinates, every island whose reach could touch
 * it: cluster islands from FloatingIslandRegions spots, continents (tier 4) in five shape
 * variants, stepping-stone islets between neighbouring clusters, free islands on a separate
 * 48-block grid, and small debris blobs. Each island is a pure function, solidity(x, y, z), which
 * carveSlice samples over the chunk's 16x16 columns to place blocks; decorate then adds ore,
 * water, underside growth and plants. Shapes depend only on coordinates and hashes, so
 * neighbouring chunks recompute identical islands and the pieces join up, while block choice and
 * decoration draw on the chunk's RandomSource. Both public entry points run their work inside
 * FloatingIslandRegions.with for the level's layout, and the code below reads it through
 * FloatingIslandRegions.layout().
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.featuresize.TwoLayersFeatureSize;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.SpruceFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no state except the two per-thread caches further down; every island is rebuilt on demand
 * from hashes, so no chunk depends on another chunk having been generated first.
 */
public class FloatingIslandFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Minimum vertical gap, in non-noisy layouts, between the highest sampled terrain and the
     * deepest point of a plain island's belly; see resolveCentreY.
     */
    private static final int TERRAIN_CLEARANCE = 60;
    /**
     * Eight samples at steps of PI/4 make exactly one full turn around the centre.
     */
    private static final int TERRAIN_SAMPLES = 8;
    /**
     * Sentinel returned by resolveCentreY when no legal height exists; islandsOf then drops that
     * island.
     */
    private static final int NO_ISLAND = Integer.MIN_VALUE;

    /**
     * Fixed shape of plain islands: cap and depth are fractions of the radius above and below the
     * centre, and taper is the exponent that thins the belly towards the rim.
     */
    private static final double PLAIN_CAP = 0.20, PLAIN_DEPTH = 0.85, PLAIN_TAPER = 1.35;

    /**
     * Ranges used by shapeFor: each value is min + (max - min) * unit(hash), so a unit value of
     * 0.5 gives a cap of 0.12 + 0.20 * 0.5 = 0.22.
     */
    private static final double CAP_MIN = 0.12, CAP_MAX = 0.32;
    private static final double DEPTH_MIN = 0.60, DEPTH_MAX = 1.15;
    private static final double TAPER_MIN = 1.05, TAPER_MAX = 1.80;
    private static final double WOBBLE_MIN = 0.7, WOBBLE_MAX = 1.15;
    /**
     * extra scales the seven-lobe ripple in edgeWobble and bump scales the surface noise in
     * solidity; only shaped islands have them non-zero, which is how edgeWobble tells them from
     * plain ones.
     */
    private static final double EXTRA_WOBBLE = 0.04;
    private static final double SURFACE_BUMP = 0.05;

    /**
     * Noisy-layout height fields: broad noise at 1/260 of block coordinates, boosted by 1.8 and
     * clamped, then worth at most 70 blocks; local noise at 1/90, weighted by 28.
     */
    private static final double BROAD_SCALE = 260, BROAD_CONTRAST = 1.8;
    private static final double BROAD_AMP = 70, LOCAL_SCALE = 90, LOCAL_AMP = 28;
    /**
     * Per-island jitter in noisyIslandY, drawn uniformly from -22 to 22 inclusive.
     */
    private static final int HEIGHT_JITTER = 22;

    // Classic continent shape, as fractions of the continent's radius.
    private static final double CONT_PLATEAU = 0.06, CONT_HILLS = 0.12, CONT_CRAGS = 0.30;
    /**
     * Rim thickness plus belly give the underside depth, from 0.16 r at the rim up to 0.78 r at
     * the centre; ledges and spikes add noise on top of that.
     */
    private static final double CONT_RIM_LIP = 0.03, CONT_RIM_THICK = 0.16;
    private static final double CONT_BELLY = 0.62, CONT_LEDGES = 0.06, CONT_SPIKES = 0.16;
    /**
     * Classic continents get 2 to 5 spires, each 0.30 to 0.55 r tall on a base 0.10 to 0.18 r
     * wide.
     */
    private static final int SPIRES_MIN = 2, SPIRES_MAX = 5;
    private static final double SPIRE_HEIGHT_MIN = 0.30, SPIRE_HEIGHT_MAX = 0.55;
    private static final double SPIRE_BASE_MIN = 0.10, SPIRE_BASE_MAX = 0.18;

    public FloatingIslandFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Resolved island: centre, radius and shape. index is the island's position in its cell's spot
     * list, or an offset from ISLET_INDEX_BASE or FREE_INDEX, and salts every per-island hash;
     * tier 4 marks continents, 5 atlas islands and 3 islets. Being a record, two Islands are equal
     * only when every field matches, which the column cache relies on.
     */
    private record Island(int x, int y, int z, int radius, int index, int tier,
                          double cap, double depth, double taper, double wobble,
                          double extra, double bump) {
    }

    /**
     * Plain shape: extra and bump are zero, so edgeWobble takes the two-lobe branch and solidity
     * adds no surface noise.
     */
    private static Island plain(final int x, final int y, final int z,
                                final int radius, final int index, final int tier) {
        return new Island(x, y, z, radius, index, tier,
                PLAIN_CAP, PLAIN_DEPTH, PLAIN_TAPER, 1.0, 0.0, 0.0);
    }


    /**
     * Maps a hash onto [0, 0.9999] in steps of 1/10000; floorMod keeps negative hashes in range,
     * e.g. h = -3 gives 9997 and so 0.9997.
     */
    private static double unit(final long h) {
        return Math.floorMod(h, 10_000) / 10_000D;
    }

    /**
     * Draws the four shape values from consecutive salts k to k + 3; k moves on by 16 per index,
     * so islands of one cell never share salts. Callers pass y = 0 and then set the height with
     * withY, because noisyIslandY clamps it using this shape's cap, bump and depth.
     */
    private static Island shapeFor(final long cellX, final long cellZ,
                                   final int x, final int y, final int z,
                                   final int radius, final int index, final int tier) {
        final long k = 8_000L + index * 16L;
        return new Island(x, y, z, radius, index, tier,
                CAP_MIN + (CAP_MAX - CAP_MIN) * unit(hash(cellX, cellZ, k)),
                DEPTH_MIN + (DEPTH_MAX - DEPTH_MIN) * unit(hash(cellX, cellZ, k + 1)),
                TAPER_MIN + (TAPER_MAX - TAPER_MIN) * unit(hash(cellX, cellZ, k + 2)),
                WOBBLE_MIN + (WOBBLE_MAX - WOBBLE_MIN) * unit(hash(cellX, cellZ, k + 3)),
                EXTRA_WOBBLE, SURFACE_BUMP);
    }

    // Highest/lowest possible block, from the shape's widest tolerances.
    private static int topOf(final Island i) {
        // Continents take their bound from the variant table, since their column shapes ignore cap
        // and bump.
        if (i.tier() == 4) {
            return (int) Math.ceil(i.y() + i.radius() * VARIANT_TOP_MAX[continentVariant(i.x(), i.z())]) + 1;
        }
        // Example: a plain island at y 100 with radius 20 gives ceil(100 + 20 * 0.20) + 1 = 105,
        // one block of slack above the highest possible surface.
        return (int) Math.ceil(i.y() + i.radius() * (i.cap() + i.bump())) + 1;
    }

    private static int bottomOf(final Island i) {
        if (i.tier() == 4) {
            return (int) Math.floor(i.y() - i.radius() * VARIANT_BOTTOM_MAX[continentVariant(i.x(), i.z())]) - 1;
        }
        // Same island: floor(100 - 20 * 0.85) - 1 = 82. The belly factor (1 - dr)^taper is at most
        // 1, so depth times radius bounds it.
        return (int) Math.floor(i.y() - i.radius() * i.depth()) - 1;
    }

    // Horizontal reach for chunk overlap checks.
    private static int reachOf(final Island i) {
        // Widest outline multiplier: shaped islands reach 1.0 + 0.25 * wobble + extra (1.3275 at
        // the top wobble of 1.15), plain ones 1.25, both raised to at least 1.3; continents use
        // 1.42, the cutoff computeContinentColumn applies. Example: a plain island of radius 20
        // gives ceil(26) + 2 = 28.
        final double factor = i.tier() == 4 ? 1.42
                : Math.max(1.3, 1.0 + 0.25 * i.wobble() + i.extra());
        return (int) Math.ceil(i.radius() * factor) + 2;
    }

    /**
     * A small ellipsoid of rock floating beside an island; size is its horizontal radius before
     * the 0.5 that debrisSolidity adds.
     */
    private record Debris(int x, int y, int z, int size) {
    }

    /**
     * Deterministic 64-bit hash of three values: a and b are spread by two large multipliers and c
     * is added, then three xor-shift and multiply rounds carry high bits into low ones, so
     * floorMod of nearby inputs still varies. Every shape decision goes through it, so one cell
     * and salt give the same result in every chunk and thread.
     */
    private static long hash(final long a, final long b, final long c) {
        long h = a * 341873128712L + b * 132897987541L + c;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    /**
     * Uniform integer in [min, max] inclusive. Example: range(50, -22, 22) takes floorMod(50, 45)
     * = 5 and returns -17.
     */
    private static int range(final long hash, final int min, final int max) {
        return min + Math.floorMod(hash, max - min + 1);
    }

    private static int islandY(final long cellX, final long cellZ, final int index) {
        // Rolled centre height for non-noisy layouts, from 10 above the band's minY to 30 below
        // its maxY; salt 15 + index is the same one noisyIslandY uses for its jitter.
        return range(hash(cellX, cellZ, 15 + index), FloatingIslandRegions.layout().minY() + 10, FloatingIslandRegions.layout().maxY() - 30);
    }

    private static int terrainTopUnder(final ChunkGenerator generator,
                                       final LevelHeightAccessor heightLimit,
                                       final RandomState random,
                                       final int centreX, final int centreZ, final int radius) {
        // Highest value that m_214096_ returns for the WORLD_SURFACE_WG heightmap at the centre
        // and at eight points on a ring of 0.75 radius. Example: radius 20 gives a 15-block ring,
        // and sample 2, at angle PI/2, lands at (centreX, centreZ + 15).
        int top = generator.m_214096_(centreX, centreZ, Heightmap.Types.WORLD_SURFACE_WG, heightLimit, random);
        for (int sample = 0; sample < TERRAIN_SAMPLES; sample++) {
            final double angle = sample * (Math.PI / 4D);
            final int x = centreX + (int) Math.round(Math.cos(angle) * radius * 0.75D);
            final int z = centreZ + (int) Math.round(Math.sin(angle) * radius * 0.75D);
            top = Math.max(top, generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightLimit, random));
        }
        return top;
    }

    private static int resolveCentreY(final int rolledY, final int radius, final int terrainTop) {
        // Lifts the rolled height until the plain belly (0.85 r) clears the terrain by
        // TERRAIN_CLEARANCE, then rejects it if the cap would pass maxY. Example with maxY 200 and
        // radius 20: rolled 120 over terrain 80 becomes max(120, 80 + 60 + 17) = 157, under the
        // limit 200 - 4 - 1 = 195; terrain 130 would need 207 and yields NO_ISLAND.
        final int centreY = Math.max(rolledY, terrainTop + TERRAIN_CLEARANCE + (int) Math.floor(radius * PLAIN_DEPTH));
        final int maxCentre = FloatingIslandRegions.layout().maxY() - (int) Math.ceil(radius * PLAIN_CAP) - 1;
        return centreY > maxCentre ? NO_ISLAND : centreY;
    }

    // All islands of one grid cell. Each shape depends only on the cell and
    // the island's index, so every chunk computes the same islands.
    private static List<Island> islandsOf(final ChunkGenerator generator,
                                          final LevelHeightAccessor heightLimit,
                                          final RandomState random,
                                          final long cellX, final long cellZ) {
        // The order of the spot list fixes each island's index.
        final List<FloatingIslandRegions.IslandSpot> spots = FloatingIslandRegions.spotsOf(cellX, cellZ);
        final List<Island> out = new ArrayList<>(spots.size());
        // Noisy layouts place islands by height noise alone; the other layouts sample the terrain
        // under each spot, which is why the generator is needed here.
        final boolean noisy = FloatingIslandRegions.layout().noisy();
        for (int i = 0; i < spots.size(); i++) {
            final FloatingIslandRegions.IslandSpot spot = spots.get(i);
            if (noisy) {
                if (spot.tier() == 4) {
                    // Continents sit on their own height band, not by terrain.
                    out.add(plain(spot.x(), continentY(cellX, cellZ, spot), spot.z(),
                            spot.radius(), i, spot.tier()));
                } else {
                    // The shape is built first with y 0, so noisyIslandY can clamp using this
                    // island's cap, bump and depth.
                    final Island shape = shapeFor(cellX, cellZ, spot.x(), 0, spot.z(),
                            spot.radius(), i, spot.tier());
                    out.add(withY(shape, noisyIslandY(cellX, cellZ, i, spot, shape)));
                }
            } else {
                // Non-noisy islands keep the plain shape. A spot that cannot clear the terrain is
                // skipped, and i still advances, so later islands keep their index and salts.
                final int terrainTop = terrainTopUnder(generator, heightLimit, random, spot.x(), spot.z(), spot.radius());
                final int centreY = resolveCentreY(islandY(cellX, cellZ, i), spot.radius(), terrainTop);
                if (centreY != NO_ISLAND) {
                    out.add(plain(spot.x(), centreY, spot.z(), spot.radius(), i, spot.tier()));
                }
            }
        }
        return out;
    }

    /**
     * Copy of an island with only the centre height changed, since records are immutable.
     */
    private static Island withY(final Island island, final int y) {
        return new Island(island.x(), y, island.z(), island.radius(), island.index(),
                island.tier(), island.cap(), island.depth(), island.taper(), island.wobble(),
                island.extra(), island.bump());
    }

    /** Broad height noise, contrast-boosted and clamped to [-1, 1]. */
    private static double broadHeight(final int x, final int z) {
        // Salted from the layout's salt plus 991, so each layout gets its own field; multiplying
        // by 1.8 before the clamp steepens the field's transitions.
        final double raw = SkyNoise.fbm(x / BROAD_SCALE, z / BROAD_SCALE,
                FloatingIslandRegions.layout().salt() + 991L, 3);
        return Math.max(-1.0D, Math.min(1.0D, raw * BROAD_CONTRAST));
    }

    private static double localHeight(final int x, final int z) {
        // Finer field at 1/90 scale with its own salt (layout salt plus 992) and no clamp.
        return SkyNoise.fbm(x / LOCAL_SCALE, z / LOCAL_SCALE,
                FloatingIslandRegions.layout().salt() + 992L, 2);
    }

    /** Combined broad + local contribution added to the band midline. */
    private static double heightOffset(final int x, final int z) {
        // The broad part is worth at most 70 blocks either way after its clamp; the local part is
        // weighted by 28.
        return broadHeight(x, z) * BROAD_AMP + localHeight(x, z) * LOCAL_AMP;
    }

    /** Vertical centre of the sky band (midpoint of minY..maxY). */
    private static double bandMid() {
        // Example: minY 100 and maxY 250 give 175.0.
        return (FloatingIslandRegions.layout().minY() + FloatingIslandRegions.layout().maxY()) / 2D;
    }

    /** Island centre height: band midline plus height noise and a per-island jitter. */
    private static int noisyIslandY(final long cellX, final long cellZ, final int index,
                                    final FloatingIslandRegions.IslandSpot spot, final Island shape) {
        final int minY = FloatingIslandRegions.layout().minY();
        final int maxY = FloatingIslandRegions.layout().maxY();
        // Midline plus noise, rounded, plus a jitter of -22..22 from salt 15 + index.
        int y = (int) Math.round(bandMid() + heightOffset(spot.x(), spot.z()))
                + range(hash(cellX, cellZ, 15 + index), -HEIGHT_JITTER, HEIGHT_JITTER);
        // capTop and belly repeat the topOf and bottomOf extents relative to the centre. The clamp
        // keeps the cap at or below maxY while letting the belly hang up to 40 below minY; if the
        // limits cross, Math.max makes the lower one win. Example: radius 20, cap 0.22, bump 0.05,
        // depth 0.8 give capTop ceil(5.4) + 1 = 7 and belly 17, so y stays in [minY - 23, maxY -
        // 7].
        final int capTop = (int) Math.ceil(spot.radius() * (shape.cap() + shape.bump())) + 1;
        final int belly = (int) Math.ceil(spot.radius() * shape.depth()) + 1;
        y = Math.max(minY + belly - 40, Math.min(maxY - capTop, y));
        return y;
    }

    // Continent centres sit above the band midline and follow a damped
    // version of the height noise with only a small jitter.
    private static int continentY(final long cellX, final long cellZ,
                                  final FloatingIslandRegions.IslandSpot spot) {
        final int minY = FloatingIslandRegions.layout().minY();
        final int maxY = FloatingIslandRegions.layout().maxY();
        // Continents sit 15 above the midline with the broad noise damped to 45 and the local to
        // 12, and a jitter of only -6..6 from salt 15.
        int y = (int) Math.round(bandMid() + 15
                + broadHeight(spot.x(), spot.z()) * 45
                + localHeight(spot.x(), spot.z()) * 12)
                + range(hash(cellX, cellZ, 15), -6, 6);
        // The variant depends only on the centre coordinates, matching the lookup in topOf,
        // bottomOf and computeContinentColumn, so all of them read the same table row.
        final int variant = continentVariant(spot.x(), spot.z());
        final int capTop = (int) Math.ceil(spot.radius() * VARIANT_TOP_MAX[variant]) + 1;
        final int belly = (int) Math.ceil(spot.radius() * VARIANT_BOTTOM_MAX[variant]) + 1;
        // Bellies may dip up to 40 below minY; tops may rise up to 30 above maxY.
        y = Math.max(minY + belly - 40, Math.min(maxY + 30 - capTop, y));
        return y;
    }

    /**
     * Public view of an island: block centre and radius only.
     */
    public record ResolvedIsland(BlockPos centre, int radius) {
    }

    /**
     * Rebuilds a cell's islands for an existing level, outside feature placement, under the layout
     * that layoutFor picks for it.
     */
    public static List<ResolvedIsland> resolvedIslands(final ServerLevel level, final long cellX, final long cellZ) {
        return FloatingIslandRegions.with(
                FloatingIslandRegions.layoutFor(level.m_46472_()),
                () -> resolvedIslandsInLayout(level, cellX, cellZ));
    }

    private static List<ResolvedIsland> resolvedIslandsInLayout(final ServerLevel level,
                                                                final long cellX, final long cellZ) {
        final List<ResolvedIsland> out = new ArrayList<>();
        // Runs islandsOf with the level as the height accessor, so spots dropped by resolveCentreY
        // are missing here too; stepping stones, free islands and debris are not included.
        for (final Island island : islandsOf(level.m_7726_().m_8481_(), level,
                level.m_7726_().m_214994_(), cellX, cellZ)) {
            out.add(new ResolvedIsland(new BlockPos(island.x(), island.y(), island.z()), island.radius()));
        }
        return out;
    }

    @Nullable
    public static BlockPos islandCentre(final ServerLevel level, final long cellX, final long cellZ) {
        final List<ResolvedIsland> islands = resolvedIslands(level, cellX, cellZ);
        // First island of the cell, or null when the cell produced none, for example when every
        // spot failed resolveCentreY.
        return islands.isEmpty() ? null : islands.get(0).centre();
    }

    // Radius multiplier around the outline: two sine lobes for plain
    // islands; shaped islands scale them by their wobble and add a
    // seventh-order ripple.
    private static double edgeWobble(final long cellX, final long cellZ, final Island i, final double angle) {
        final int index = i.index();
        // Phase offsets: floorMod(hash, 628) / 100 lies in [0, 6.27], just under a full turn in
        // radians, so each island's lobes start at a different angle.
        final double p1 = Math.floorMod(hash(cellX, cellZ, 21 + index * 7L), 628) / 100D;
        final double p2 = Math.floorMod(hash(cellX, cellZ, 22 + index * 7L), 628) / 100D;
        if (i.extra() == 0.0D) {
            // The plain outline ranges from 0.75 to 1.25 of the radius.
            return 1.0 + 0.16 * Math.sin(angle * 3.0 + p1) + 0.09 * Math.sin(angle * 5.0 + p2);
        }
        final double p3 = Math.floorMod(hash(cellX, cellZ, 23 + index * 7L), 628) / 100D;
        // Shaped outline: the lobes are scaled by wobble (0.7 to 1.15) and a seven-lobe ripple of
        // amplitude extra is added, for at most 1.0 + 0.25 * 1.15 + 0.04 = 1.3275, which reachOf
        // allows for.
        return 1.0 + i.wobble() * (0.16 * Math.sin(angle * 3.0 + p1) + 0.09 * Math.sin(angle * 5.0 + p2))
                + i.extra() * Math.sin(angle * 7.0 + p3);
    }

    // Distance from (x, y, z) to the nearer of the island's top and bottom
    // surfaces, or -1 when the position is outside the island.
    private static double solidity(final long cellX, final long cellZ, final Island island,
                                   final int x, final int y, final int z) {
        if (island.tier() == 4) {
            // Continents use the cached column extents, so depth is measured vertically to that
            // column's top or bottom.
            final ContinentColumn column = continentColumn(cellX, cellZ, island, x, z);
            if (column == null || y > column.top || y < column.bottom) return -1.0;
            return Math.min(column.top - y, y - column.bottom);
        }
        final double dx = x - island.x();
        final double dz = z - island.z();
        final double dist = Math.sqrt(dx * dx + dz * dz);
        // The outline radius depends on the direction from the centre, taken with atan2, which
        // gives the lobed shape.
        final double effR = island.radius() * edgeWobble(cellX, cellZ, island, Math.atan2(dz, dx));
        if (dist > effR) return -1.0;
        final double dr = dist / effR;
        // Domed top and tapered belly. Example: y 100, radius 20, plain shape: at the centre the
        // top is 104 and the bottom 83; at dr 0.5 the top is 103 and the bottom 100 - 17 *
        // 0.5^1.35, about 93.3. A block at y 95 in the centre returns min(9, 12) = 9.
        double top = island.y() + island.radius() * island.cap() * (1.0 - dr * dr);
        if (island.bump() != 0.0) {
            // Surface noise is scaled by (1 - dr), so it fades out at the outline; salt 24 + index
            // gives each island its own bumps.
            top += island.radius() * island.bump() * (1.0 - dr)
                    * SkyNoise.noise(x / 11.0, z / 11.0, hash(cellX, cellZ, 24 + island.index()));
        }
        final double bottom = island.y() - island.radius() * island.depth() * Math.pow(1.0 - dr, island.taper());
        if (y > top || y < bottom) return -1.0;
        return Math.min(top - y, y - bottom);
    }

    // Top/bottom extents of the classic continent, as fractions of its radius.
    static final double CONTINENT_TOP_MAX = 0.18 + Math.max(0.3, 0.6875) + 0.01;
    static final double CONTINENT_BOTTOM_MAX = 1.01;
    private static final double ROCKY_ABOVE = 3.5; // crag height above which a column counts as rocky
    /**
     * Variant numbers index VARIANT_TOP_MAX and VARIANT_BOTTOM_MAX; continentVariant returns 0 to
     * VARIANT_COUNT - 1, so VARIANT_COUNT must match the array lengths.
     */
    private static final int VARIANT_CLASSIC = 0;
    private static final int VARIANT_HALO = 1;
    private static final int VARIANT_TERRACES = 2;
    private static final int VARIANT_INVERTED_PEAK = 3;
    private static final int VARIANT_CRESCENT = 4;
    private static final int VARIANT_COUNT = 5;
    /**
     * Per-variant height bounds in units of the radius, in the order of the VARIANT_ constants,
     * used like the classic bounds above.
     */
    private static final double[] VARIANT_TOP_MAX = {CONTINENT_TOP_MAX, 0.50, 0.95, 0.26, 0.62};
    private static final double[] VARIANT_BOTTOM_MAX = {CONTINENT_BOTTOM_MAX, 0.75, 0.80, 1.30, 0.85};
    /**
     * Number of levels the terraces variant quantises its height into.
     */
    private static final int TERRACE_STEPS = 6;
    /**
     * Must stay a power of two: continentColumn masks the hash with COLUMN_CACHE_SIZE - 1 to pick
     * a slot.
     */
    private static final int COLUMN_CACHE_SIZE = 8192;

    private static int continentVariant(final int cx, final int cz) {
        // floorMod by 5 keeps the result in 0..4 even for negative hashes.
        return (int) Math.floorMod(hash(cx, cz, 0x56415249L), (long) VARIANT_COUNT);
    }

    // Shapes one column of a non-classic continent; false when the column
    // lies outside that variant's silhouette.
    private static boolean computeVariantColumn(final int variant, final long cellX, final long cellZ,
                                                final Island i, final int x, final int z,
                                                final double dist, final double angle, final double dr,
                                                final long salt, final ContinentColumn out) {
        final double r = i.radius();
        // Shared inputs for every variant: hills, ledges and spike noise, plus a per-cell phase
        // angle in [0, 2 PI).
        final double hills = SkyNoise.fbm(x / 45.0, z / 45.0, salt + 2, 2);
        final double ledges = r * CONT_LEDGES * SkyNoise.fbm(x / 22.0, z / 22.0, salt + 5, 2);
        final double spike = Math.max(0.0, SkyNoise.noise(x / 7.0, z / 7.0, salt + 6));
        final double phase = unit(hash(cellX, cellZ, salt + 7)) * Math.PI * 2.0;
        double crag = 0.0;
        double top;
        double bottom;
        switch (variant) {
            case VARIANT_HALO -> { // central core, open gap, then a ridged outer ring
                final double wobble = 0.03 * SkyNoise.fbm(x / 30.0, z / 30.0, salt + 8, 2);
                // wobble moves the core edge and the ring edge together by 0.03 times the fbm
                // value.
                final double coreEdge = 0.17 + wobble;
                final double ringEdge = 0.46 + wobble;
                if (dr < coreEdge) {
                    // Core: a dome whose crag falls from 0.26 r at the centre to 0 at coreEdge,
                    // with t running from 0 to 1 across it.
                    final double t = dr / coreEdge;
                    crag = r * 0.26 * (1.0 - t * t);
                    top = i.y() + r * 0.16 + r * 0.05 * hills + crag;
                    bottom = i.y() - r * (0.06 + 0.60 * Math.pow(1.0 - t, 1.1)) - ledges;
                }
                else {
                    if (dr < ringEdge) return false; // gap between core and ring
                    final double t = (dr - ringEdge) / (1.0 - ringEdge); // 0 inner lip -> 1 outer
                    // crest is 0 at both edges of the ring and 1 halfway across: t 0.5 gives 1.0,
                    // t 0.25 gives 0.5.
                    final double crest = 1.0 - Math.abs(t * 2.0 - 1.0);
                    // Raising max(0, cos(9 * angle + phase)) to the 24th power leaves nine narrow
                    // ridges around the ring, tallest where crest is 1.
                    crag = r * 0.22 * crest * crest * Math.pow(Math.max(0.0, Math.cos(angle * 9.0 + phase)), 24.0);
                    top = i.y() + r * (0.03 + 0.12 * crest) + r * 0.05 * hills + crag;
                    bottom = i.y() - r * (0.05 + 0.42 * Math.pow(crest, 0.8)) - ledges - r * 0.08 * spike * spike;
                }
            }
            case VARIANT_TERRACES -> { // stepped plateaus rising towards the centre
                // zig rises towards the centre and is clamped to [0, 0.999], so step never reaches
                // 6/6. Example: dr 0.3 with zero noise gives zig 0.714, step floor(4.28) / 6 =
                // 0.667 and a top of y + r * (0.04 + 0.467).
                final double zig = Math.max(0.0, Math.min(
                        0.999, (1.0 - dr) * 1.02 + 0.05 * SkyNoise.fbm(x / 40.0, z / 40.0, salt + 8, 2)));
                final double step = Math.floor(zig * TERRACE_STEPS) / TERRACE_STEPS;
                // Only the innermost tenth of the radius gets a crag, peaking at 0.16 r in the
                // middle.
                if (dr < 0.10) crag = r * 0.16 * (1.0 - dr / 0.10) * (1.0 + 0.15 * hills);
                top = i.y() + r * (0.04 + 0.70 * step) + r * 0.012 * hills + crag;
                bottom = i.y() - r * (0.12 + 0.55 * Math.pow(1.0 - dr, 0.8)) - ledges - r * 0.06 * spike * spike;
            }
            case VARIANT_INVERTED_PEAK -> { // flat deck over a deep hanging mountain with smaller hanging peaks
                // A flat deck on top; all the relief of this variant hangs below.
                top = i.y() + r * 0.06 + r * 0.08 * hills;
                final double roughness = 1.0 + 0.12 * SkyNoise.fbm(x / 9.0, z / 9.0, salt + 8, 2);
                // Main hanging mountain, 0.95 r deep at the centre and falling off with (1 -
                // dr)^2.
                double hang = 0.95 * Math.pow(1.0 - dr, 2.0) * roughness;
                // Five smaller peaks, each 0.35 to 0.70 r from the centre on a base of 0.14 to
                // 0.24 r and 0.35 to 0.60 r deep; the column keeps whichever hang is deepest.
                // Salts move by 8 per peak so their four values never overlap.
                for (int k = 0; k < 5; k++) {
                    final long s = salt + 30 + k * 8L;
                    final double a = unit(hash(cellX, cellZ, s)) * Math.PI * 2.0;
                    final double d = (0.35 + 0.35 * unit(hash(cellX, cellZ, s + 1))) * r;
                    final double px = i.x() + Math.cos(a) * d;
                    final double pz = i.z() + Math.sin(a) * d;
                    final double base = r * (0.14 + 0.10 * unit(hash(cellX, cellZ, s + 2)));
                    final double from = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
                    if (from >= base) continue;
                    hang = Math.max(hang, (0.35 + 0.25 * unit(hash(cellX, cellZ, s + 3)))
                            * Math.pow(1.0 - from / base, 1.5) * roughness);
                }
                bottom = i.y() - r * (0.10 + hang) - ledges;
            }
            default -> { // crescent: a round bite taken out of one side, ridges along a mid band
                // The bite's centre sits 0.80 r out from the island centre in the phase direction;
                // columns closer than 0.62 r to it (seam below 1, nudged by noise) are left out.
                final double seamX = i.x() + Math.cos(phase) * r * 0.80;
                final double seamZ = i.z() + Math.sin(phase) * r * 0.80;
                final double seam = Math.sqrt((x - seamX) * (x - seamX) + (z - seamZ) * (z - seamZ)) / (r * 0.62)
                        + 0.05 * SkyNoise.fbm(x / 26.0, z / 26.0, salt + 8, 2);
                if (seam < 1.0) return false;
                // inland rises from 0 at the bite's edge to 1 at seam 1.333, thinning the belly
                // and flattening crags next to the cut.
                final double inland = Math.min(1.0, (seam - 1.0) * 3.0);
                // band is a Gaussian around dr 0.55 with width 0.09; a cubed sine of 14 * angle +
                // phase, cut at 0, puts ridges along it.
                final double band = Math.exp(-Math.pow((dr - 0.55) / 0.09, 2.0));
                crag = r * 0.45 * band * inland * Math.pow(Math.max(0.0, Math.sin(angle * 14.0 + phase)), 3.0);
                top = i.y() + r * 0.05 + r * 0.07 * hills + crag;
                bottom = i.y() - r * (0.14 + 0.50 * Math.pow(1.0 - dr, 0.85) * inland)
                        - ledges - r * 0.08 * spike * spike;
            }
        }
        // Forces at least 4 blocks of thickness in every column, even where the belly formula
        // comes out thinner.
        if (bottom > top - 4.0) bottom = top - 4.0;
        out.top = top;
        out.bottom = bottom;
        out.crag = crag;
        return true;
    }

    // Rock palette used on the cliffs and crags of the non-classic variants.
    private static BlockState variantRock(final int variant, final RandomSource random) {
        // roll is 0..7, so outcomes come in eighths: the halo's first block 1 in 8; terraces 2, 1
        // and 5 in 8; the inverted peak 1, 2 and 5 in 8; the crescent 2 and 6 in 8.
        final int roll = random.m_188503_(8);
        return switch (variant) {
            case VARIANT_HALO -> (roll == 0 ? Blocks.f_152490_ : Blocks.f_152497_).m_49966_();
            case VARIANT_TERRACES -> (roll < 2 ? Blocks.f_50223_ : roll == 2 ? Blocks.f_50224_
                    : Blocks.f_50222_).m_49966_();
            case VARIANT_INVERTED_PEAK -> (roll == 0 ? Blocks.f_152490_ : roll < 3 ? Blocks.f_152496_
                    : Blocks.f_152550_).m_49966_();
            default -> (roll < 2 ? Blocks.f_152497_ : Blocks.f_50472_).m_49966_();
        };
    }

    /**
     * Mutable holder for one column's surface height, underside height and crag height; instances
     * live in the column cache and are overwritten in place.
     */
    private static final class ContinentColumn {
        double top;
        double bottom;
        double crag;
    }

    // Per-thread cache of continent columns, keyed by column and island.
    private static final ThreadLocal<ColumnCache> COLUMN_CACHE = ThreadLocal.withInitial(ColumnCache::new);

    /**
     * Direct-mapped: each slot holds one entry and a colliding column replaces it. present records
     * whether the column lay inside the island, so columns outside the silhouette are cached as
     * well.
     */
    private static final class ColumnCache {
        final long[] keys = new long[COLUMN_CACHE_SIZE];
        final Island[] owners = new Island[COLUMN_CACHE_SIZE];
        final ContinentColumn[] columns = new ContinentColumn[COLUMN_CACHE_SIZE];
        final boolean[] present = new boolean[COLUMN_CACHE_SIZE];
    }

    @Nullable
    private static ContinentColumn continentColumn(final long cellX, final long cellZ, final Island island,
                                                   final int x, final int z) {
        // x goes into the high 32 bits and z into the low 32 bits, so no two columns share a key.
        final long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        // The slot mixes the column key with the island centre, so it depends on both.
        final int idx = (int) (hash(key, island.x() * 31L + island.z(), 0x434F4E54L) & (COLUMN_CACHE_SIZE - 1));
        final ColumnCache cache = COLUMN_CACHE.get();
        // A hit needs the same key and an equal Island record; the key alone would hand one
        // island's column to another.
        if (cache.owners[idx] != null && cache.keys[idx] == key && cache.owners[idx].equals(island)) {
            return cache.present[idx] ? cache.columns[idx] : null;
        }
        // The holder already in the slot is reused and overwritten, so a returned column stays
        // valid only until the next lookup on this thread that maps to the same slot.
        ContinentColumn col = cache.columns[idx];
        if (col == null) {
            col = new ContinentColumn();
            cache.columns[idx] = col;
        }
        final boolean present = computeContinentColumn(cellX, cellZ, island, x, z, col);
        cache.keys[idx] = key;
        cache.owners[idx] = island;
        cache.present[idx] = present;
        return present ? col : null;
    }

    private static boolean computeContinentColumn(final long cellX, final long cellZ, final Island i,
                                                  final int x, final int z, final ContinentColumn out) {
        final double r = i.radius();
        final double dx = x - i.x();
        final double dz = z - i.z();
        final double dist = Math.sqrt(dx * dx + dz * dz);
        // Early exit at 1.42 r, the widest any outline here can reach; reachOf uses the same
        // factor.
        if (dist > r * 1.42) return false;
        // Per-continent salt; the outline phases below read three disjoint bit ranges of it.
        final long salt = hash(cellX, cellZ, 9_000L + i.index());
        final double angle = Math.atan2(dz, dx);

        // Lobed outline: three angular frequencies times a low-frequency wiggle.
        final double p1 = Math.floorMod(salt, 628) / 100.0;
        // Phases come from salt, salt >>> 12 and salt >>> 24, each reduced to [0, 6.27].
        final double p2 = Math.floorMod(salt >>> 12, 628) / 100.0;
        final double p3 = Math.floorMod(salt >>> 24, 628) / 100.0;
        // The angular lobes add at most 0.23 either way, then the whole outline is scaled by 1
        // plus 0.14 times a slow fbm.
        final double outline = (1.0 + 0.1 * Math.sin(angle * 2.0 + p1) + 0.08 * Math.sin(angle * 3.0 + p2)
                + 0.05 * Math.sin(angle * 6.0 + p3))
                * (1.0 + 0.14 * SkyNoise.fbm(x / 48.0, z / 48.0, salt + 1, 2));
        final double effR = r * outline;
        if (dist > effR) return false;
        final double dr = dist / effR;

        final int variant = continentVariant(i.x(), i.z());
        // The non-classic variants share this outline and continue in computeVariantColumn.
        if (variant != VARIANT_CLASSIC) return computeVariantColumn(variant, cellX, cellZ, i, x, z, dist, angle, dr, salt, out);

        // Surface: plateau + rolling hills + masked ridge crags, with spires
        // max-ed on top and a lip that drops the rim.
        final double hills = r * CONT_HILLS * SkyNoise.fbm(x / 55.0, z / 55.0, salt + 2, 3);
        // One minus the absolute noise, cubed, is near 1 only where the noise crosses zero, giving
        // thin ridge lines.
        final double ridge = Math.pow(1.0 - Math.abs(SkyNoise.noise(x / 26.0, z / 26.0, salt + 3)), 3.0);
        // The mask lets crags appear where a slow fbm is high and removes them towards the rim
        // through one minus smooth(0.55, 0.85, dr).
        final double mask = SkyNoise.smooth(-0.2, 0.3, SkyNoise.fbm(x / 90.0, z / 90.0, salt + 4, 2))
                * (1.0 - SkyNoise.smooth(0.55, 0.85, dr));
        double crag = r * CONT_CRAGS * ridge * mask;

        // Spire count is 2 to 5; each spire uses salts s to s + 4, with s moving on by 8 per
        // spire.
        final int spires = range(hash(cellX, cellZ, salt + 10), SPIRES_MIN, SPIRES_MAX);
        for (int k = 0; k < spires; k++) {
            final long s = salt + 20 + k * 8L;
            final double a = unit(hash(cellX, cellZ, s)) * Math.PI * 2.0;
            // Spire centres lie 0.1 to 0.6 r from the continent centre.
            final double d = (0.1 + 0.5 * unit(hash(cellX, cellZ, s + 1))) * r;
            final double sx = i.x() + Math.cos(a) * d;
            final double sz = i.z() + Math.sin(a) * d;
            final double base = r * (SPIRE_BASE_MIN
                    + (SPIRE_BASE_MAX - SPIRE_BASE_MIN) * unit(hash(cellX, cellZ, s + 2)));
            final double sdist = Math.sqrt((x - sx) * (x - sx) + (z - sz) * (z - sz));
            if (sdist >= base) continue;
            final double height = r * (SPIRE_HEIGHT_MIN
                    + (SPIRE_HEIGHT_MAX - SPIRE_HEIGHT_MIN) * unit(hash(cellX, cellZ, s + 3)));
            final double rough = 1.0 + 0.22 * SkyNoise.fbm(x / 4.0, z / 4.0, s + 4, 2);
            // The spire profile falls as (1 - sdist / base)^1.6 from full height at its middle;
            // the column keeps the higher of the ridge crag and any spire.
            crag = Math.max(crag, height * Math.pow(1.0 - sdist / base, 1.6) * rough);
        }

        // The lip lowers the outermost tenth (dr 0.9 to 1.0) by up to 0.03 r.
        final double lip = r * CONT_RIM_LIP * SkyNoise.smooth(0.9, 1.0, dr);
        final double top = i.y() + r * CONT_PLATEAU + hills + crag - lip;

        // Underside: thickest at the centre, tapering to a thin rim.
        final double belly = r * (CONT_RIM_THICK + CONT_BELLY * Math.pow(1.0 - dr, 0.85));

        // Ledges and spikes use the same salts and scales as in computeVariantColumn.
        final double ledges = r * CONT_LEDGES * SkyNoise.fbm(x / 22.0, z / 22.0, salt + 5, 2);

        // Stalactites: positive spike noise hangs tapered points, strongest towards the centre.
        final double spike = SkyNoise.noise(x / 7.0, z / 7.0, salt + 6);
        // Only positive spike noise hangs, weighted from 1.0 at the centre down to 0.35 at the
        // rim. Example: spike 0.5 at dr 0 gives r * 0.16 * 0.25 = 0.04 r.
        final double hang = spike > 0 ? r * CONT_SPIKES * spike * spike * (0.35 + 0.65 * (1.0 - dr)) : 0.0;

        double bottom = i.y() - belly - ledges - hang;
        // Same minimum thickness of 4 as computeVariantColumn.
        if (bottom > top - 4.0) bottom = top - 4.0;

        out.top = top;
        out.bottom = bottom;
        out.crag = crag;
        return true;
    }

    @Override
    public boolean m_142674_(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        return FloatingIslandRegions.with(
                FloatingIslandRegions.layoutFor(context.m_159774_().m_6018_().m_46472_()),
                () -> placeInLayout(context));
    }

    private boolean placeInLayout(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final WorldGenLevel level = context.m_159774_();
        final RandomSource random = context.m_225041_();
        final ChunkAccess chunk = level.m_46865_(context.m_159777_());
        // Block loops below run over chunkMinX..chunkMinX + 15 and chunkMinZ..chunkMinZ + 15 of
        // the chunk holding the origin.
        final int chunkMinX = chunk.m_7697_().m_45604_();
        final int chunkMinZ = chunk.m_7697_().m_45605_();
        final ChunkGenerator generator = context.m_159775_();
        final RandomState randomState = level.m_6018_().m_7726_().m_214994_();
        boolean placedAnything = false;
        final long baseCellX = FloatingIslandRegions.cellOf(chunkMinX);
        final long baseCellZ = FloatingIslandRegions.cellOf(chunkMinZ);
        // A 3x3 block of cells around the chunk's own cell, so clusters centred in a neighbouring
        // cell can still reach in.
        for (long dcx = -1; dcx <= 1; dcx++) {
            for (long dcz = -1; dcz <= 1; dcz++) {
                final long cellX = baseCellX + dcx;
                final long cellZ = baseCellZ + dcz;
                final int clusterReach = FloatingIslandRegions.biomeRadiusOf(cellX, cellZ);
                final int clusterX = FloatingIslandRegions.clusterCentreX(cellX, cellZ);
                final int clusterZ = FloatingIslandRegions.clusterCentreZ(cellX, cellZ);
                // A cheap box test against the cluster radius, made before any island of that cell
                // is built.
                if (clusterX + clusterReach < chunkMinX || clusterX - clusterReach > chunkMinX + 15
                        || clusterZ + clusterReach < chunkMinZ || clusterZ - clusterReach > chunkMinZ + 15) continue;
                final List<Island> cluster = islandsOf(generator, level, randomState, cellX, cellZ);
                for (final Island island : cluster) {
                    // debris lies beyond the island's own reach
                    final int debrisReach = reachOf(island) + (int) Math.ceil(island.radius() * 0.4) + 12;
                    if (island.x() + debrisReach < chunkMinX || island.x() - debrisReach > chunkMinX + 15
                            || island.z() + debrisReach < chunkMinZ || island.z() - debrisReach > chunkMinZ + 15) continue;
                    // Debris is carved before the island slice; carveDebris fills only air, and
                    // debrisOf already keeps pieces clear of the cell's islands.
                    if (carveDebris(level, generator, randomState, random, chunkMinX, chunkMinZ, cellX, cellZ,
                            island, cluster)) placedAnything = true;
                    final int maxReach = reachOf(island);
                    // Island blocks are carved only when the island's own reach box meets the
                    // chunk.
                    if (island.x() + maxReach >= chunkMinX && island.x() - maxReach <= chunkMinX + 15
                            && island.z() + maxReach >= chunkMinZ && island.z() - maxReach <= chunkMinZ + 15
                            && carveSlice(level, generator, random, chunkMinX, chunkMinZ, cellX, cellZ, island)) {
                        placedAnything = true;
                    }
                }
            }
        }
        // Packed layouts add stepping stones between neighbouring clusters, each carved as its own
        // tier 3 island.
        if (FloatingIslandRegions.layout().packed()) {
            for (long dcx = -1; dcx <= 1; dcx++) {
                for (long dcz = -1; dcz <= 1; dcz++) {
                    final long cellX = baseCellX + dcx;
                    final long cellZ = baseCellZ + dcz;
                    for (final Island islet : steppingStones(generator, level, randomState, cellX, cellZ,
                            chunkMinX, chunkMinZ)) {
                        final int reach = reachOf(islet);
                        if (islet.x() + reach >= chunkMinX && islet.x() - reach <= chunkMinX + 15
                                && islet.z() + reach >= chunkMinZ && islet.z() - reach <= chunkMinZ + 15
                                && carveSlice(level, generator, random, chunkMinX, chunkMinZ, cellX, cellZ, islet)) {
                            placedAnything = true;
                        }
                    }
                }
            }
        }
        if (FloatingIslandRegions.layout().noisy()) {
            // free-island grid cells whose largest island could reach this chunk
            final int pad = (int) Math.ceil(FREE_BIG_MAX_R * 1.33) + 3;
            final long sx0 = Math.floorDiv(chunkMinX - pad, FREE_CELL);
            final long sx1 = Math.floorDiv(chunkMinX + 15 + pad, FREE_CELL);
            final long sz0 = Math.floorDiv(chunkMinZ - pad, FREE_CELL);
            final long sz1 = Math.floorDiv(chunkMinZ + 15 + pad, FREE_CELL);
            for (long sx = sx0; sx <= sx1; sx++) {
                for (long sz = sz0; sz <= sz1; sz++) {
                    final Island free = freeIsland(sx, sz);
                    if (free == null) continue;
                    final int reach = reachOf(free);
                    if (free.x() + reach >= chunkMinX && free.x() - reach <= chunkMinX + 15
                            && free.z() + reach >= chunkMinZ && free.z() - reach <= chunkMinZ + 15
                            && carveSlice(level, generator, random, chunkMinX, chunkMinZ, sx, sz, free)) {
                        placedAnything = true;
                    }
                }
            }
        }
        return placedAnything;
    }

    // Free-floating islands on their own grid, independent of the cell clusters.
    private static final int FREE_CELL = 48;
    /**
     * Ordinary free islands have radius 3 to 7 and big ones, 20 percent of them, 8 to 14.
     */
    private static final int FREE_MIN_R = 3;
    private static final int FREE_MAX_R = 7;
    private static final int FREE_BIG_MIN_R = 8;
    private static final int FREE_BIG_MAX_R = 14;
    private static final int FREE_BIG_PERCENT = 20;
    private static final int FREE_CLEARANCE = 10;   // min gap to a cluster island's outline
    private static final int FREE_HEIGHT_JITTER = 30;
    /**
     * All free islands share this index; their salts still differ through their grid-cell
     * coordinates.
     */
    private static final int FREE_INDEX = 5_000;
    private static final long FREE_SALT = 0x46524545L;

    // Chance that a free-island grid cell holds an island, from a broad noise field.
    private static double freeChance(final int x, final int z) {
        // d rescales the fbm value by half around 0.5, and the chance is 0.15 + 0.65 * d; example:
        // fbm 0 gives d 0.5 and a chance of 0.475.
        final double d = 0.5D + 0.5D * SkyNoise.fbm(x / 420.0, z / 420.0,
                FloatingIslandRegions.layout().salt() + 555L, 2);
        return 0.15D + 0.65D * d;
    }

    @Nullable
    private static Island freeIsland(final long sx, final long sz) {
        // Middle of the grid cell, where the presence chance is sampled.
        final int midX = (int) (sx * FREE_CELL) + FREE_CELL / 2;
        final int midZ = (int) (sz * FREE_CELL) + FREE_CELL / 2;
        // Presence roll: a unit value at or above the local chance means the cell has no island.
        if (unit(hash(sx, sz, FREE_SALT)) >= freeChance(midX, midZ)) return null;
        final boolean big = Math.floorMod(hash(sx, sz, FREE_SALT + 1), 100) < FREE_BIG_PERCENT;
        final int r = big ? range(hash(sx, sz, FREE_SALT + 2), FREE_BIG_MIN_R, FREE_BIG_MAX_R)
                : range(hash(sx, sz, FREE_SALT + 2), FREE_MIN_R, FREE_MAX_R);
        // margin keeps the outline (up to 1.33 r) plus 2 inside the cell, and span is what is left
        // for the centre. Example: r 14 gives margin 21 and span 48 - 42 = 6, so x lies at cell
        // start + 21..26; r 3 gives margin 6 and span 36.
        final int margin = (int) Math.ceil(r * 1.33) + 2;
        final int span = Math.max(1, FREE_CELL - margin * 2);
        final int x = (int) (sx * FREE_CELL) + margin + Math.floorMod(hash(sx, sz, FREE_SALT + 3), span);
        final int z = (int) (sz * FREE_CELL) + margin + Math.floorMod(hash(sx, sz, FREE_SALT + 4), span);
        // too close to a cluster island?
        final long cx = FloatingIslandRegions.cellOf(x);
        final long cz = FloatingIslandRegions.cellOf(z);
        // Rejects the spot when it lies within a nearby cluster spot's outline (its radius times
        // outlineFactor for its tier) plus this island's 1.33 r plus FREE_CLEARANCE. Spots are
        // read through cachedSpots, since every chunk asks again for the same cells.
        for (long neighbourX = cx - 1; neighbourX <= cx + 1; neighbourX++) {
            for (long neighbourZ = cz - 1; neighbourZ <= cz + 1; neighbourZ++) {
                for (final FloatingIslandRegions.IslandSpot other : cachedSpots(neighbourX, neighbourZ)) {
                    final double reach = other.radius() * FloatingIslandRegions.outlineFactor(other.tier())
                            + r * 1.33 + FREE_CLEARANCE;
                    final double ddx = x - other.x();
                    final double ddz = z - other.z();
                    if (ddx * ddx + ddz * ddz < reach * reach) return null;
                }
            }
        }
        // Tier 3, so decorate treats a free island as an islet: no waterfalls and no sky ore.
        final Island shape = shapeFor(sx, sz, x, 0, z, r, FREE_INDEX, 3);
        final int minY = FloatingIslandRegions.layout().minY();
        final int maxY = FloatingIslandRegions.layout().maxY();
        // Height from the shared noise plus a jitter of -30..30, then clamped to [minY, maxY], so
        // the centre always stays in the band.
        int y = (int) Math.round(bandMid() + heightOffset(x, z)) + range(hash(sx, sz, FREE_SALT + 5), -FREE_HEIGHT_JITTER, FREE_HEIGHT_JITTER);
        y = Math.max(minY, Math.min(maxY, y));
        return withY(shape, y);
    }

    private static boolean freeIslandNear(final int x, final int z, final int radius) {
        // True when some free island in the 3x3 free-grid cells around (x, z) is closer than its
        // 1.33 r reach plus radius plus 4.
        final long sx = Math.floorDiv(x, FREE_CELL);
        final long sz = Math.floorDiv(z, FREE_CELL);
        for (long nx = sx - 1; nx <= sx + 1; nx++) {
            for (long nz = sz - 1; nz <= sz + 1; nz++) {
                final Island free = freeIsland(nx, nz);
                if (free == null) continue;
                final double reach = free.radius() * 1.33 + radius + 4;
                final double ddx = x - free.x();
                final double ddz = z - free.z();
                if (ddx * ddx + ddz * ddz < reach * reach) return true;
            }
        }
        return false;
    }

    /**
     * Each thread keeps its own map of spot lists, so lookups need no locking; keys are built in
     * cachedSpots.
     */
    private static final ThreadLocal<Map<Long, List<FloatingIslandRegions.IslandSpot>>> SPOT_CACHE =
            ThreadLocal.withInitial(HashMap::new);

    // Stepping stones: chains of small islets across wide gaps between
    // neighbouring cells.
    private static final int STONE_TRIGGER_GAP = 22;
    /**
     * Stones step 10 to 19 blocks along the line, meander sideways by 12 times a noise value, bob
     * vertically by 9 times another, and have radius 2 to 6.
     */
    private static final int STONE_STEP_MIN = 10;
    private static final int STONE_STEP_MAX = 19;
    private static final double STONE_MEANDER = 12.0;
    private static final double STONE_BOB = 9.0;
    private static final int STONE_MIN_RADIUS = 2;
    private static final int STONE_MAX_RADIUS = 6;
    /**
     * Stone indices are 1000 + pair * 100 + k, a separate range from cluster spot indices and
     * FREE_INDEX.
     */
    private static final int ISLET_INDEX_BASE = 1_000;

    /**
     * Decoration odds, each a one-in-N roll on the chunk's RandomSource.
     */
    private static final int WATERFALL_ONE_IN = 60;
    private static final int AMETHYST_CLUSTER_ONE_IN = 120;
    private static final int HANGING_ROOTS_ONE_IN = 14;
    private static final int GLOW_LICHEN_ONE_IN = 20;
    private static final int VINE_ONE_IN = 22;
    private static final int VINE_MIN_LENGTH = 2;
    private static final int VINE_MAX_LENGTH = 6;
    // Continents get denser and longer vines and more hanging roots.
    private static final int CONTINENT_VINE_ONE_IN = 5;
    private static final int CONTINENT_VINE_MIN_LENGTH = 4;
    private static final int CONTINENT_VINE_MAX_LENGTH = 16;
    private static final int CONTINENT_ROOTS_ONE_IN = 8;
    // Sky ore count per island, by tier.
    private static final int SKY_ORE_SMALL_MIN = 3;
    private static final int SKY_ORE_SMALL_MAX = 6;
    private static final int SKY_ORE_MEDIUM_MIN = 6;
    private static final int SKY_ORE_MEDIUM_MAX = 12;
    private static final int SKY_ORE_LARGE_MIN = 12;
    private static final int SKY_ORE_LARGE_MAX = 24;
    private static final int SKY_ORE_CONTINENT_MIN = 30;
    private static final int SKY_ORE_CONTINENT_MAX = 50;
    /**
     * Each island gets 3 to 7 debris pieces of size 1 to 3.
     */
    private static final int DEBRIS_MIN_COUNT = 3;
    private static final int DEBRIS_MAX_COUNT = 7;
    private static final int DEBRIS_MIN_SIZE = 1;
    private static final int DEBRIS_MAX_SIZE = 3;
    private static final int DEBRIS_CLEARANCE = 24;    // min height of debris above the ground below
    /**
     * Tree and mushroom odds apply per eligible surface column; a column that misses both may
     * still get a fern.
     */
    private static final int TREE_ONE_IN = 110;
    private static final int MUSHROOM_ONE_IN = 70;
    private static final int FERN_ONE_IN = 18;
    // Continents: dense forest, very rare giant mushrooms.
    private static final int CONTINENT_TREE_ONE_IN = 16;
    private static final int CONTINENT_MUSHROOM_ONE_IN = 400;
    // Atlas islands: dense blooms and spore trees.
    private static final int ATLAS_BLOOM_ONE_IN = 4;
    private static final int SPORE_TREE_ONE_IN = 70;
    /**
     * Radius of the treeless disc around an atlas island's centre, compared as a squared distance
     * of 324.
     */
    private static final int GREAT_TREE_CLEARING = 18;

    private static List<FloatingIslandRegions.IslandSpot> cachedSpots(final long cellX, final long cellZ) {
        final Map<Long, List<FloatingIslandRegions.IslandSpot>> cache = SPOT_CACHE.get();
        // The whole map is cleared once it passes 512 entries, which bounds its size without
        // evicting single entries.
        if (cache.size() > 512) cache.clear();
        // The key puts cellX high and cellZ low, then xors in the layout's salt so entries from
        // different layouts are keyed apart.
        final long key = (cellX << 32) ^ (cellZ & 0xFFFFFFFFL) ^ FloatingIslandRegions.layout().salt();
        return cache.computeIfAbsent(key, k -> FloatingIslandRegions.spotsOf(cellX, cellZ));
    }

    // Radius used when measuring gaps between islands; continents count wider.
    private static double bridgeRadius(final Island i) {
        // Continents count 20 percent wider when measuring gaps.
        return i.tier() == 4 ? i.radius() * 1.2 : i.radius();
    }

    private static List<Island> steppingStones(final ChunkGenerator generator,
                                               final LevelHeightAccessor heightLimit,
                                               final RandomState random,
                                               final long cellX, final long cellZ,
                                               final int chunkMinX, final int chunkMinZ) {
        final List<Island> out = new ArrayList<>();
        // +x and +z only: each edge is decided by exactly one cell
        final long[][] pairs = {{1, 0}, {0, 1}};
        for (int pair = 0; pair < pairs.length; pair++) {
            final long otherX = cellX + pairs[pair][0];
            final long otherZ = cellZ + pairs[pair][1];
            final int ax = FloatingIslandRegions.clusterCentreX(cellX, cellZ);
            final int az = FloatingIslandRegions.clusterCentreZ(cellX, cellZ);
            final int bx = FloatingIslandRegions.clusterCentreX(otherX, otherZ);
            final int bz = FloatingIslandRegions.clusterCentreZ(otherX, otherZ);
            // A pad of 34 around the box spanning both cluster centres covers stones that meander
            // to either side of the line between them.
            final int pad = 34;
            if (Math.max(ax, bx) + pad < chunkMinX || Math.min(ax, bx) - pad > chunkMinX + 15
                    || Math.max(az, bz) + pad < chunkMinZ || Math.min(az, bz) - pad > chunkMinZ + 15) continue;
            // Both cells' islands are rebuilt on every call; they are deterministic, so every
            // chunk picks the same pair.
            final List<Island> mine = islandsOf(generator, heightLimit, random, cellX, cellZ);
            final List<Island> theirs = islandsOf(generator, heightLimit, random, otherX, otherZ);
            Island a = null, b = null;
            double best = Double.MAX_VALUE;
            for (final Island candidateA : mine) {
                for (final Island candidateB : theirs) {
                    // Edge-to-edge gap along the straight line between centres, using
                    // bridgeRadius; the pair with the smallest gap is the one bridged.
                    final double gap = Math.sqrt(Math.pow(candidateA.x() - candidateB.x(), 2)
                            + Math.pow(candidateA.z() - candidateB.z(), 2))
                            - bridgeRadius(candidateA) - bridgeRadius(candidateB);
                    if (gap < best) { best = gap; a = candidateA; b = candidateB; }
                }
            }
            if (a == null || best <= STONE_TRIGGER_GAP) continue; // gap small enough without stones
            final double dx = b.x() - a.x(), dz = b.z() - a.z();
            final double len = Math.sqrt(dx * dx + dz * dz);
            // Unit vector from a to b; the meander is applied along its perpendicular (-uz, ux).
            final double ux = dx / len, uz = dz / len;
            // The chain salt depends on the cell and on the edge, so the +x and +z chains differ.
            final long chain = hash(cellX, cellZ, 7_000 + pair * 500L);
            double travelled = 0;
            // Stops once the next stone would come within STONE_MAX_RADIUS of b's edge, or after
            // 99 stones.
            for (int k = 1; k < 100; k++) {
                travelled += range(hash(cellX, cellZ, chain + k * 7L), STONE_STEP_MIN, STONE_STEP_MAX);
                if (travelled >= best - STONE_MAX_RADIUS) break;
                // Example: best 60 and a first step of 12 give t 0.2, so that stone sits a fifth
                // of the way from a.y to b.y, plus its bob; the chain stops once travelled reaches
                // 54.
                final double t = travelled / best;
                // Distance is measured from a's edge (its bridgeRadius), not from its centre.
                final double along = bridgeRadius(a) + travelled;
                final double side = STONE_MEANDER * SkyNoise.noise(travelled / 35.0, pair * 3.0, chain);
                final int x = (int) Math.round(a.x() + ux * along - uz * side);
                final int z = (int) Math.round(a.z() + uz * along + ux * side);
                // height between the endpoints plus its own bob
                final int y = (int) Math.round(a.y() + (b.y() - a.y()) * t
                        + STONE_BOB * SkyNoise.noise(travelled / 40.0, pair * 3.0 + 1.5, chain + 1));
                final int radius = range(hash(cellX, cellZ, chain + k * 7L + 2), STONE_MIN_RADIUS, STONE_MAX_RADIUS);
                // A skipped stone still advances travelled, so the chain simply has a longer gap
                // there.
                if (freeIslandNear(x, z, radius)) continue; // keep stones clear of free islands
                out.add(plain(x, y, z, radius, ISLET_INDEX_BASE + pair * 100 + k, 3));
            }
        }
        return out;
    }

    private boolean carveSlice(final WorldGenLevel level, final ChunkGenerator generator,
                                final RandomSource random, final int chunkMinX, final int chunkMinZ,
                                final long cellX, final long cellZ, final Island island) {
        // Vertical range from topOf and bottomOf; nothing outside it is tested.
        final int top = topOf(island);
        final int bottom = bottomOf(island);
        boolean any = false;
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        final boolean continent = island.tier() == 4;
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                if (continent) {
                    // Walk only the column's own extents.
                    final ContinentColumn col = continentColumn(cellX, cellZ, island, x, z);
                    if (col == null) continue;
                    final double colTop = col.top;
                    final boolean rocky = col.crag > ROCKY_ABOVE;
                    // Walks only from ceil(bottom) to floor(top) of this column, clipped to the
                    // island's bounds.
                    final int from = Math.max(bottom, (int) Math.ceil(col.bottom));
                    final int to = Math.min(top, (int) Math.floor(colTop));
                    for (int y = from; y <= to; y++) {
                        final double depth = solidity(cellX, cellZ, island, x, y, z);
                        // Negative depth means outside the shape; solidity returns -1 there.
                        if (depth < 0) continue;
                        cursor.m_122178_(x, y, z);
                        // surfaceUp and exposed test the island's shape, not the world, so faces
                        // touching terrain or another island still count as exposed.
                        final boolean surfaceUp = solidity(cellX, cellZ, island, x, y + 1, z) < 0;
                        final boolean exposed = surfaceUp
                                || solidity(cellX, cellZ, island, x, y - 1, z) < 0
                                || solidity(cellX, cellZ, island, x + 1, y, z) < 0
                                || solidity(cellX, cellZ, island, x - 1, y, z) < 0
                                || solidity(cellX, cellZ, island, x, y, z + 1) < 0
                                || solidity(cellX, cellZ, island, x, y, z - 1) < 0;
                        // Blocks are set whatever was there before.
                        level.m_7731_(cursor, pickContinentBlock(random,
                                continentVariant(island.x(), island.z()), depth, surfaceUp,
                                exposed, y, island.y(), colTop - y, rocky), 2);
                        any = true;
                    }
                }
                else {
                // Other tiers test every y of the island's bounding range in each column.
                for (int y = bottom; y <= top; y++) {
                    final double depth = solidity(cellX, cellZ, island, x, y, z);
                    if (depth < 0) continue;
                    cursor.m_122178_(x, y, z);
                    final boolean surfaceUp = solidity(cellX, cellZ, island, x, y + 1, z) < 0;
                    final boolean exposed = surfaceUp
                            || solidity(cellX, cellZ, island, x, y - 1, z) < 0
                            || solidity(cellX, cellZ, island, x + 1, y, z) < 0
                            || solidity(cellX, cellZ, island, x - 1, y, z) < 0
                            || solidity(cellX, cellZ, island, x, y, z + 1) < 0
                            || solidity(cellX, cellZ, island, x, y, z - 1) < 0;
                    BlockState picked = pickBlock(random, depth, surfaceUp, exposed, y, island.y());
                    // Tier 5 islands pass the chosen block through atlasGround.
                    if (island.tier() == 5) picked = atlasGround(random, picked, depth);
                    level.m_7731_(cursor, picked, 2);
                    any = true;
                }
            }
            }
        }
        // Decoration runs only when this chunk received at least one block of the island.
        if (any) decorate(level, generator, random, chunkMinX, chunkMinZ, cellX, cellZ, island);
        return any;
    }

    // Grass/moss on top, stone mixes on exposed undersides, dirt near the
    // surface and stone deeper inside, with scattered moss.
    private BlockState pickBlock(final RandomSource random, final double depth,
                                  final boolean surfaceUp, final boolean exposed, final int y, final int centreY) {
        // Top faces: one in four get f_152544_, the rest f_50440_. Each branch draws from random
        // only when reached, so the order of branches fixes the random sequence.
        if (surfaceUp) return random.m_188503_(4) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_();
        // Exposed faces below the centre height form the underside skin; exposed faces above it
        // fall through to the depth rules.
        if (exposed && y < centreY) return random.m_188503_(3) == 0
                ? Blocks.f_50069_.m_49966_() : Blocks.f_50470_.m_49966_();
        // Within 4 blocks of a surface the interior uses the shallow mix; deeper in, the deep mix.
        if (depth < 4) return random.m_188503_(6) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50493_.m_49966_();
        return random.m_188503_(14) == 0 ? Blocks.f_152544_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    // Continents: rocky crag tops and exposed cliff faces get rock palettes;
    // everything else uses the ordinary island palette.
    private BlockState pickContinentBlock(final RandomSource random, final int variant, final double depth,
                                          final boolean surfaceUp, final boolean exposed,
                                          final int y, final int centreY, final double belowTop,
                                          final boolean rocky) {
        if (variant != VARIANT_CLASSIC) {
            // For variants, a cliff is an exposed side face at or above the centre and more than 4
            // blocks below the column top.
            final boolean cliff = exposed && !surfaceUp && y >= centreY && belowTop > 4;
            // Inverted peaks use rock for every exposed face below the centre, so the hanging
            // mountain is rock outside.
            final boolean darkBelly = variant == VARIANT_INVERTED_PEAK && exposed && y < centreY;
            if ((rocky && belowTop < 4) || cliff || darkBelly) return variantRock(variant, random);
            return pickBlock(random, depth, surfaceUp, exposed, y, centreY);
        }
        // Crag tops: mostly bare stone, occasional moss or grass on the surface.
        if (rocky && belowTop < 4) return surfaceUp && random.m_188503_(6) == 0
                ? (random.m_188499_() ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_())
                : random.m_188503_(5) == 0 ? Blocks.f_50470_.m_49966_() : Blocks.f_50069_.m_49966_();
        // Cliff faces above the centre.
        if (exposed && !surfaceUp && y >= centreY && belowTop > 4) {
            // Classic cliff faces: roll 0 (1 in 10) gives f_152544_, rolls 1 and 2 give f_50470_,
            // the rest f_50069_.
            final int roll = random.m_188503_(10);
            return roll == 0 ? Blocks.f_152544_.m_49966_()
                    : roll < 3 ? Blocks.f_50470_.m_49966_() : Blocks.f_50069_.m_49966_();
        }
        return pickBlock(random, depth, surfaceUp, exposed, y, centreY);
    }

    private void decorate(final WorldGenLevel level, final ChunkGenerator generator,
                           final RandomSource random, final int chunkMinX, final int chunkMinZ,
                           final long cellX, final long cellZ, final Island island) {
        final int top = topOf(island);
        final int bottom = bottomOf(island);
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Speckle the island's stone: ore and amethyst inside, rare blocks in
        // the lower skin.
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                // Scans world blocks in the island's bounding box, so every f_50069_ or f_50470_
                // block in that box is a candidate.
                for (int y = bottom; y <= top; y++) {
                    cursor.m_122178_(x, y, z);
                    final BlockState here = level.m_8055_(cursor);
                    if (here.m_60795_()) continue;
                    if (here.m_60713_(Blocks.f_50069_) || here.m_60713_(Blocks.f_50470_)) {
                        final double depth = solidity(cellX, cellZ, island, x, y, z);
                        // skin marks island blocks within 2 of a surface; interior stone can
                        // become ore or f_152490_, the lower skin the rarer f_50141_.
                        final boolean skin = depth >= 0 && depth < 2;
                        // Rolls run in order: 1 in 220 first, then 1 in 400 only when the first
                        // missed.
                        if (!skin && random.m_188503_(220) == 0) {
                            level.m_7731_(cursor, ModBlocks.MANAITE_ORE.get().m_49966_(), 2);
                        }
                        else if (!skin && random.m_188503_(400) == 0) {
                            level.m_7731_(cursor, Blocks.f_152490_.m_49966_(), 2);
                        }
                        else if (skin && y < island.y() && random.m_188503_(260) == 0) {
                            level.m_7731_(cursor, Blocks.f_50141_.m_49966_(), 2);
                        }
                    }
                }
            }
        }

        final boolean islet = island.tier() == 3;
        final boolean continent = island.tier() == 4;
        // Tier 3, used by stepping stones and free islands, skips waterfalls and sky ore.
        if (!islet) placeWaterfalls(level, random, chunkMinX, chunkMinZ, cellX, cellZ, island);

        dressUnderside(level, random, chunkMinX, chunkMinZ, cellX, cellZ, island);
        if (!islet) placeSkyOre(level, chunkMinX, chunkMinZ, cellX, cellZ, island);

        final boolean atlas = island.tier() == 5;
        // Blooms run on every island: on atlas islands 1 in 4 air blocks are tried, elsewhere 1 in
        // 11.
        growAtlasBlooms(level, random, chunkMinX, chunkMinZ, bottom, top, atlas ? ATLAS_BLOOM_ONE_IN : 11);
        // Atlas islands get spore trees in place of the canopy; continents get the dense forest
        // settings.
        if (atlas) plantSporeTrees(level, random, chunkMinX, chunkMinZ, bottom, top, island);
        else if (continent) plantCanopy(level, generator, random, chunkMinX, chunkMinZ, bottom, top,
                CONTINENT_TREE_ONE_IN, CONTINENT_MUSHROOM_ONE_IN, true);
        else plantCanopy(level, generator, random, chunkMinX, chunkMinZ, bottom, top,
                TREE_ONE_IN, MUSHROOM_ONE_IN, false);
    }

    // Turns a few rim blocks that have an open drop beside them into water
    // sources, so water spills over the edge.
    private void placeWaterfalls(final WorldGenLevel level, final RandomSource random,
                                 final int chunkMinX, final int chunkMinZ,
                                 final long cellX, final long cellZ, final Island island) {
        final int top = topOf(island);
        final int bottom = bottomOf(island);
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                // surface = top-most solid block in the column
                int surface = Integer.MIN_VALUE;
                for (int y = top; y >= bottom; y--) {
                    // The surface is found from the island shape, not the world.
                    if (solidity(cellX, cellZ, island, x, y, z) >= 0) { surface = y; break; }
                }
                if (surface == Integer.MIN_VALUE) continue;
                // Needs a neighbour open both beside and one below the surface block, so the water
                // has somewhere to fall.
                if (!hasOpenDrop(cellX, cellZ, island, x, surface, z)) continue;
                if (random.m_188503_(WATERFALL_ONE_IN) != 0) continue;
                cursor.m_122178_(x, surface, z);
                // Skips positions that are already air in the world.
                if (level.m_8055_(cursor).m_60795_()) continue;
                level.m_7731_(cursor, Blocks.f_49990_.m_49966_(), 2);
                level.m_186469_(cursor.m_7949_(), Fluids.f_76193_, 0);
            }
        }
    }

    // True when a horizontal neighbour is outside the island both at this
    // height and one block below.
    private static boolean hasOpenDrop(final long cellX, final long cellZ, final Island island,
                                       final int x, final int y, final int z) {
        // Tries the four horizontal neighbours and stops at the first open one.
        for (final Direction d : Direction.Plane.HORIZONTAL) {
            final int nx = x + d.m_122429_(), nz = z + d.m_122431_();
            if (solidity(cellX, cellZ, island, nx, y, nz) < 0
                    && solidity(cellX, cellZ, island, nx, y - 1, nz) < 0) return true;
        }
        return false;
    }

    // Lowest solid block of the island in this column, or Integer.MIN_VALUE.
    private static int lowestSolid(final long cellX, final long cellZ, final Island island,
                                   final int x, final int z) {
        final int top = topOf(island);
        final int bottom = bottomOf(island);
        // Bottom-up scan of the island's bounding range using the shape alone; returns the first
        // solid position.
        for (int y = bottom; y <= top; y++) {
            if (solidity(cellX, cellZ, island, x, y, z) >= 0) return y;
        }
        return Integer.MIN_VALUE;
    }

    // Dresses the underside below the centre: amethyst clusters, hanging
    // roots or glow lichen under the lowest block, and vines down the sides
    // where a neighbouring column's underside sits higher.
    private void dressUnderside(final WorldGenLevel level, final RandomSource random,
                                final int chunkMinX, final int chunkMinZ,
                                final long cellX, final long cellZ, final Island island) {
        // Lowest solid block of each column, scanned once.
        final int[][] lowest = new int[16][16];
        // Precomputed so the vine check can compare each column with its neighbours without
        // rescanning them.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                lowest[i][j] = lowestSolid(cellX, cellZ, island, chunkMinX + i, chunkMinZ + j);
            }
        }
        final boolean continent = island.tier() == 4;
        final int vineOneIn = continent ? CONTINENT_VINE_ONE_IN : VINE_ONE_IN;
        final int vineMin = continent ? CONTINENT_VINE_MIN_LENGTH : VINE_MIN_LENGTH;
        final int vineMax = continent ? CONTINENT_VINE_MAX_LENGTH : VINE_MAX_LENGTH;
        final int rootsOneIn = continent ? CONTINENT_ROOTS_ONE_IN : HANGING_ROOTS_ONE_IN;
        final BlockPos.MutableBlockPos head = new BlockPos.MutableBlockPos();
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                final int y = lowest[i][j];
                // Only columns whose lowest block lies below the centre height are dressed.
                if (y == Integer.MIN_VALUE || y >= island.y()) continue;
                final int x = chunkMinX + i, z = chunkMinZ + j;
                head.m_122178_(x, y, z);
                if (level.m_8055_(head).m_60795_() || !level.m_8055_(head).m_60819_().m_76178_()) continue; // solid, dry ceiling only
                cursor.m_122178_(x, y - 1, z);
                if (!level.m_8055_(cursor).m_60795_()) continue; // needs air below
                // Amethyst, roots and lichen are exclusive and tried in that order; the amethyst
                // case also turns the ceiling block into f_152490_.
                if (random.m_188503_(AMETHYST_CLUSTER_ONE_IN) == 0) {
                    level.m_7731_(head, Blocks.f_152490_.m_49966_(), 2);
                    level.m_7731_(cursor, Blocks.f_152492_.m_49966_()
                            .m_61124_(AmethystClusterBlock.f_152006_, Direction.DOWN), 2);
                }
                else if (random.m_188503_(rootsOneIn) == 0) {
                    level.m_7731_(cursor, Blocks.f_152548_.m_49966_(), 2);
                }
                else if (random.m_188503_(GLOW_LICHEN_ONE_IN) == 0) {
                    level.m_7731_(cursor, Blocks.f_152475_.m_49966_()
                            .m_61124_(MultifaceBlock.m_153933_(Direction.UP), true), 2);
                }
                // Vines are tried independently of the growth above, once per horizontal side.
                for (final Direction dir : Direction.Plane.HORIZONTAL) {
                    final int ni = i + dir.m_122429_(), nj = j + dir.m_122431_();
                    if (ni < 0 || ni > 15 || nj < 0 || nj > 15) continue; // neighbour outside this chunk
                    // A vine hangs in the neighbour column only when that column has no island
                    // block or its lowest block is higher than this one, so vines run down the
                    // exposed side.
                    if (lowest[ni][nj] != Integer.MIN_VALUE && lowest[ni][nj] <= y) continue; // neighbour not higher
                    if (random.m_188503_(vineOneIn) != 0) continue;
                    final BlockState vine = Blocks.f_50191_.m_49966_()
                            .m_61124_(VineBlock.m_57883_(dir.m_122424_()), true);
                    // Length is vineMin to vineMax inclusive, e.g. 4 to 16 on continents; the vine
                    // stops early at the first non-air block.
                    final int length = vineMin + random.m_188503_(vineMax - vineMin + 1);
                    for (int step = 0; step < length; step++) {
                        // Starts at this column's lowest height, one step sideways, and goes down.
                        final BlockPos vineHead = new BlockPos(x + dir.m_122429_(), y - step, z + dir.m_122431_());
                        if (!level.m_8055_(vineHead).m_60795_()) break;
                        level.m_7731_(vineHead, vine, 2);
                    }
                }
            }
        }
    }

    // Sky ore count per island, by tier.
    private static int skyOreCount(final long cellX, final long cellZ, final Island island) {
        // The count is fixed per island by hash, so every chunk computes the same total and the
        // same target list.
        final long roll = hash(cellX, cellZ, 4_000L + island.index());
        return switch (island.tier()) {
            // Tiers 0, 2 and 4 have their own ranges; every other tier, atlas islands included,
            // uses the medium range.
            case 0 -> range(roll, SKY_ORE_SMALL_MIN, SKY_ORE_SMALL_MAX);
            case 2 -> range(roll, SKY_ORE_LARGE_MIN, SKY_ORE_LARGE_MAX);
            case 4 -> range(roll, SKY_ORE_CONTINENT_MIN, SKY_ORE_CONTINENT_MAX);
            default -> range(roll, SKY_ORE_MEDIUM_MIN, SKY_ORE_MEDIUM_MAX);
        };
    }

    private static List<BlockPos> skyOreTargets(final long cellX, final long cellZ, final Island island) {
        final int wanted = skyOreCount(cellX, cellZ, island);
        // Each island owns 1024 salts; every try uses two of four reserved slots (slot and slot +
        // 1).
        final long base = 5_000L + island.index() * 1_024L;
        final List<BlockPos> targets = new ArrayList<>(wanted);
        final Set<Long> used = new HashSet<>();
        // At most wanted * 8 tries, so a small or broken-up island can end with fewer targets than
        // wanted.
        for (int k = 0; k < wanted * 8 && targets.size() < wanted; k++) {
            final long slot = base + k * 4L;
            final double angle = Math.floorMod(hash(cellX, cellZ, slot), 628) / 100D;
            // dr covers 0.15 to 0.849 of the radius.
            final double dr = 0.15D + Math.floorMod(hash(cellX, cellZ, slot + 1), 700) / 1_000D; // stay inside the rim
            final int x = island.x() + (int) Math.round(Math.cos(angle) * island.radius() * dr);
            final int z = island.z() + (int) Math.round(Math.sin(angle) * island.radius() * dr);
            final int y = lowestSolid(cellX, cellZ, island, x, z); // lowest solid block of the column
            // Columns without island blocks are skipped, as are duplicate positions, compared by
            // the long from BlockPos.m_121882_.
            if (y == Integer.MIN_VALUE || !used.add(BlockPos.m_121882_(x, y, z))) continue;
            targets.add(new BlockPos(x, y, z));
        }
        return targets;
    }

    private void placeSkyOre(final WorldGenLevel level, final int chunkMinX, final int chunkMinZ,
                              final long cellX, final long cellZ, final Island island) {
        final BlockState ore = ModBlocks.SKY_ORE.get().m_49966_();
        // Targets outside this chunk are left to the chunk that holds them, which builds the same
        // list.
        for (final BlockPos target : skyOreTargets(cellX, cellZ, island)) {
            if (target.m_123341_() < chunkMinX || target.m_123341_() > chunkMinX + 15
                    || target.m_123343_() < chunkMinZ || target.m_123343_() > chunkMinZ + 15) continue;
            final BlockState here = level.m_8055_(target);
            // Only a non-air block with an empty fluid state is replaced.
            if (!here.m_60795_() && here.m_60819_().m_76178_()) level.m_7731_(target, ore, 2);
        }
    }

    private static List<Debris> debrisOf(final long cellX, final long cellZ, final Island island,
                                         final List<Island> cluster) {
        // Each island owns 64 salts: base for the count, then four per piece starting at base + 4.
        final long base = 1_000L + island.index() * 64L;
        final int count = range(hash(cellX, cellZ, base), DEBRIS_MIN_COUNT, DEBRIS_MAX_COUNT);
        final List<Debris> out = new ArrayList<>(count);
        for (int k = 0; k < count; k++) {
            final long slot = base + 4L + k * 4L;
            final double angle = Math.floorMod(hash(cellX, cellZ, slot), 628) / 100D;
            final int size = range(hash(cellX, cellZ, slot + 1), DEBRIS_MIN_SIZE, DEBRIS_MAX_SIZE);
            // Distance from the centre is reachOf + 5 plus 0 to max(4, r / 3), so every piece
            // starts beyond the island's widest outline.
            final int dist = reachOf(island) + 5 + range(hash(cellX, cellZ, slot + 2), 0, Math.max(4, island.radius() / 3));
            // Height from half a radius below the centre to 2 above it.
            final int y = island.y() + range(hash(cellX, cellZ, slot + 3), (int) -(island.radius() * 0.5D), 2);
            final Debris debris = new Debris(island.x() + (int) Math.round(Math.cos(angle) * dist), y,
                    island.z() + (int) Math.round(Math.sin(angle) * dist), size);
            // An overlapping piece is dropped, not moved, so an island can end up with fewer than
            // 3.
            if (!overlapsAnything(debris, cluster, out)) out.add(debris);
        }
        return out;
    }

    // True when the debris would touch an island of the cluster or debris already placed.
    private static boolean overlapsAnything(final Debris debris, final List<Island> cluster, final List<Debris> placed) {
        for (final Island island : cluster) {
            final double dx = debris.x() - island.x(), dz = debris.z() - island.z();
            // Horizontal test against each island of the cell: 1.30 r plus the piece's size plus
            // 3.
            if (Math.sqrt(dx * dx + dz * dz) <= island.radius() * 1.30D + debris.size() + 3D) return true;
        }
        for (final Debris other : placed) {
            final double dx = debris.x() - other.x(), dy = debris.y() - other.y(), dz = debris.z() - other.z();
            // The 3D distance between two pieces must exceed both sizes plus 2.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= debris.size() + other.size() + 2D) return true;
        }
        return false;
    }

    private static double debrisSolidity(final Debris debris, final int x, final int y, final int z) {
        // Ellipsoid at three quarters height. Example: size 2 gives r 2.5 and ry 1.875; at dx 1,
        // dy 1, dz 0, n = 0.16 + 0.284 = 0.444 and depth (1 - 0.444) * 2.5, about 1.39.
        final double r = debris.size() + 0.5;
        final double ry = r * 0.75;
        final double dx = x - debris.x(), dy = y - debris.y(), dz = z - debris.z();
        final double n = (dx * dx + dz * dz) / (r * r) + dy * dy / (ry * ry);
        return n > 1.0 ? -1.0 : (1.0 - n) * r;
    }

    private boolean carveDebris(final WorldGenLevel level, final ChunkGenerator generator, final RandomState random,
                                 final RandomSource rng, final int chunkMinX, final int chunkMinZ,
                                 final long cellX, final long cellZ, final Island island, final List<Island> cluster) {
        boolean any = false;
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (final Debris debris : debrisOf(cellX, cellZ, island, cluster)) {
            // A half-width of size + 1 covers r = size + 0.5; the box is then clipped to the
            // chunk.
            final int reach = debris.size() + 1;
            final int minX = Math.max(chunkMinX, debris.x() - reach);
            final int maxX = Math.min(chunkMinX + 15, debris.x() + reach);
            final int minZ = Math.max(chunkMinZ, debris.z() - reach);
            final int maxZ = Math.min(chunkMinZ + 15, debris.z() + reach);
            if (minX > maxX || minZ > maxZ) continue;
            // Skip debris that would sit less than DEBRIS_CLEARANCE above the terrain.
            final int ground = generator.m_214096_(debris.x(), debris.z(), Heightmap.Types.WORLD_SURFACE_WG, level, random);
            // The lowest layer of the box must sit at least 24 above the ground. Example: ground
            // 90 and size 2 need y - 3 - 24 >= 90, so y of at least 117.
            if (debris.y() - reach - DEBRIS_CLEARANCE < ground) continue;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int y = debris.y() - reach; y <= debris.y() + reach; y++) {
                        final double depth = debrisSolidity(debris, x, y, z);
                        if (depth < 0) continue;
                        cursor.m_122178_(x, y, z);
                        if (!level.m_8055_(cursor).m_60795_()) continue; // only fill air
                        final boolean surfaceUp = debrisSolidity(debris, x, y + 1, z) < 0;
                        final boolean exposed = surfaceUp
                                || debrisSolidity(debris, x, y - 1, z) < 0
                                || debrisSolidity(debris, x + 1, y, z) < 0
                                || debrisSolidity(debris, x - 1, y, z) < 0
                                || debrisSolidity(debris, x, y, z + 1) < 0
                                || debrisSolidity(debris, x, y, z - 1) < 0;
                        // Debris uses the island palette, with its own centre height splitting
                        // underside from top.
                        level.m_7731_(cursor, pickBlock(rng, depth, surfaceUp, exposed, y, debris.y()), 2);
                        any = true;
                    }
                }
            }
        }
        return any;
    }

    // Finds the top solid block of each column (with air above) and plants a
    // tree, a tall mushroom or a fern on grass or moss.
    private void plantCanopy(final WorldGenLevel level, final ChunkGenerator generator,
                              final RandomSource random, final int chunkMinX, final int chunkMinZ,
                              final int bottom, final int top, final int treeOneIn, final int mushroomOneIn,
                              final boolean forest) {
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                int surfaceY = Integer.MIN_VALUE;
                for (int y = top; y >= bottom; y--) {
                    cursor.m_122178_(x, y, z);
                    if (level.m_8055_(cursor).m_60795_()) continue;
                    // The first non-air block from the top already has air above, except at y =
                    // top, where top + 1 was never scanned and is checked here.
                    cursor.m_122178_(x, y + 1, z);
                    if (level.m_8055_(cursor).m_60795_()) surfaceY = y;
                    break;
                }
                if (surfaceY == Integer.MIN_VALUE) continue;
                cursor.m_122178_(x, surfaceY, z);
                final BlockState ground = level.m_8055_(cursor);
                // Plants only on f_50440_ or f_152544_.
                if (!ground.m_60713_(Blocks.f_50440_) && !ground.m_60713_(Blocks.f_152544_)) continue;
                final BlockPos plantAt = new BlockPos(x, surfaceY + 1, z);
                // Tree, mushroom and fern are exclusive and tried in that order.
                if (random.m_188503_(treeOneIn) == 0) {
                    // forest picks the continent mix from forestTreeConfig.
                    Feature.f_65760_.m_225028_(forest
                            ? forestTreeConfig(random) : tallTreeConfig(random), level, generator, random, plantAt);
                }
                else if (random.m_188503_(mushroomOneIn) == 0) {
                    placeTallMushroom(level, random, plantAt);
                }
                else if (random.m_188503_(FERN_ONE_IN) == 0) {
                    level.m_7731_(plantAt, Blocks.f_50035_.m_49966_(), 2); // fern
                }
            }
        }
    }

    // Trees for ordinary islands: one of four kinds, equally likely.
    private static TreeConfiguration tallTreeConfig(final RandomSource random) {
        // Each of the four configurations comes up one time in four.
        return switch (random.m_188503_(4)) {
            case 0 -> tree(Blocks.f_50001_, Blocks.f_50052_, new StraightTrunkPlacer(7, 3, 0),
                    new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                    new TwoLayersFeatureSize(1, 0, 1)); // birch
            case 1 -> tree(Blocks.f_50002_, Blocks.f_50053_, new StraightTrunkPlacer(6, 12, 0),
                    new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                    new TwoLayersFeatureSize(1, 0, 1)); // tall jungle
            case 2 -> tree(Blocks.f_50000_, Blocks.f_50051_, new StraightTrunkPlacer(8, 3, 2),
                    new SpruceFoliagePlacer(UniformInt.m_146622_(2, 3), UniformInt.m_146622_(0, 2),
                            UniformInt.m_146622_(1, 2)), new TwoLayersFeatureSize(2, 0, 2)); // spruce
            default -> tree(Blocks.f_49999_, Blocks.f_50050_, new StraightTrunkPlacer(6, 3, 0),
                    new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                    new TwoLayersFeatureSize(1, 0, 1)); // oak
        };
    }

    // Continent forests: mostly spruce, mixed with oak, birch and jungle.
    private static TreeConfiguration forestTreeConfig(final RandomSource random) {
        // roll 0..4 gives spruce (50%), 5..6 oak (20%), 7..8 birch (20%) and 9 jungle (10%).
        final int roll = random.m_188503_(10);
        if (roll < 5) return tree(Blocks.f_50000_, Blocks.f_50051_, new StraightTrunkPlacer(8, 3, 2),
                new SpruceFoliagePlacer(UniformInt.m_146622_(2, 3), UniformInt.m_146622_(0, 2),
                        UniformInt.m_146622_(1, 2)), new TwoLayersFeatureSize(2, 0, 2));
        if (roll < 7) return tree(Blocks.f_49999_, Blocks.f_50050_, new StraightTrunkPlacer(6, 3, 0),
                new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                new TwoLayersFeatureSize(1, 0, 1)); // oak
        if (roll < 9) return tree(Blocks.f_50001_, Blocks.f_50052_, new StraightTrunkPlacer(7, 3, 0),
                new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                new TwoLayersFeatureSize(1, 0, 1)); // birch
        return tree(Blocks.f_50002_, Blocks.f_50053_, new StraightTrunkPlacer(6, 12, 0),
                new BlobFoliagePlacer(ConstantInt.m_146483_(2), ConstantInt.m_146483_(0), 3),
                new TwoLayersFeatureSize(1, 0, 1)); // tall jungle
    }

    private static TreeConfiguration tree(final Block log, final Block leaves,
                                          final StraightTrunkPlacer trunk,
                                          final FoliagePlacer foliage,
                                          final TwoLayersFeatureSize size) {
        // Log and leaves are wrapped by BlockStateProvider.m_191382_; the trunk, foliage and size
        // placers pass through unchanged.
        return new TreeConfiguration.TreeConfigurationBuilder(
                BlockStateProvider.m_191382_(log), trunk,
                BlockStateProvider.m_191382_(leaves), foliage, size)
                .m_68244_()
                .m_68251_();
    }

    private void placeTallMushroom(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        final boolean red = random.m_188499_();
        // The stem is 7 to 10 tall; red caps have radius 2, the others 3.
        final int stemHeight = 7 + random.m_188503_(4);
        final int capRadius = red ? 2 : 3;
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The whole stem column must be air, otherwise nothing is placed.
        for (int i = 0; i < stemHeight; i++) {
            cursor.m_122178_(base.m_123341_(), base.m_123342_() + i, base.m_123343_());
            if (!level.m_8055_(cursor).m_60795_()) return; // the stem needs clear air
        }
        final BlockState stem = Blocks.f_50182_.m_49966_()
                .m_61124_(HugeMushroomBlock.f_54131_, false).m_61124_(HugeMushroomBlock.f_54132_, false);
        for (int i = 0; i < stemHeight; i++) {
            cursor.m_122178_(base.m_123341_(), base.m_123342_() + i, base.m_123343_());
            level.m_7731_(cursor, stem, 2);
        }
        final BlockState cap = red ? Blocks.f_50181_.m_49966_() : Blocks.f_50180_.m_49966_();
        final int capY = base.m_123342_() + stemHeight;
        for (int dx = -capRadius; dx <= capRadius; dx++) {
            for (int dz = -capRadius; dz <= capRadius; dz++) {
                // Disc test dx^2 + dz^2 <= r^2 + 1: for r 2 the bound is 5, so (2, 1) is in and
                // (2, 2) is out.
                if (dx * dx + dz * dz > capRadius * capRadius + 1) continue; // rounded cap
                // Each side flag is true when the next position in that direction falls outside
                // the disc, so only rim faces get it.
                final boolean edgeNorth = dx * dx + (dz - 1) * (dz - 1) > capRadius * capRadius + 1;
                final boolean edgeSouth = dx * dx + (dz + 1) * (dz + 1) > capRadius * capRadius + 1;
                final boolean edgeWest = (dx - 1) * (dx - 1) + dz * dz > capRadius * capRadius + 1;
                final boolean edgeEast = (dx + 1) * (dx + 1) + dz * dz > capRadius * capRadius + 1;
                cursor.m_122178_(base.m_123341_() + dx, capY, base.m_123343_() + dz);
                // Cap blocks fill air only.
                if (!level.m_8055_(cursor).m_60795_()) continue;
                level.m_7731_(cursor, cap.m_61124_(HugeMushroomBlock.f_54131_, true)
                        .m_61124_(HugeMushroomBlock.f_54132_, false)
                        .m_61124_(HugeMushroomBlock.f_54127_, edgeNorth)
                        .m_61124_(HugeMushroomBlock.f_54129_, edgeSouth)
                        .m_61124_(HugeMushroomBlock.f_54130_, edgeWest)
                        .m_61124_(HugeMushroomBlock.f_54128_, edgeEast), 2);
            }
        }
    }

    // Atlas islands: grass and shallow moss become atlas soil, deeper moss
    // sometimes does too.
    private static BlockState atlasGround(final RandomSource random, final BlockState picked, final double depth) {
        if (picked.m_60713_(Blocks.f_50440_)
                || picked.m_60713_(Blocks.f_152544_) && depth < 1.0) return ModBlocks.ATLAS_SOIL.get().m_49966_();
        // The random roll is made only for f_152544_ at depth 1 or more.
        if (picked.m_60713_(Blocks.f_152544_) && random.m_188503_(3) == 0) {
            return ModBlocks.ATLAS_SOIL.get().m_49966_();
        }
        return picked;
    }

    // Scatters spore trees on atlas soil, keeping a clearing around the island centre.
    private void plantSporeTrees(final WorldGenLevel level, final RandomSource random,
                                 final int chunkMinX, final int chunkMinZ,
                                 final int bottom, final int top, final Island island) {
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                // The one-in-70 roll comes first, so the clearing and surface checks run only for
                // winning columns.
                if (random.m_188503_(SPORE_TREE_ONE_IN) != 0) continue;
                final double dx = x - island.x(), dz = z - island.z();
                if (dx * dx + dz * dz < GREAT_TREE_CLEARING * GREAT_TREE_CLEARING) continue; // keep off the centre
                int surfaceY = Integer.MIN_VALUE;
                for (int y = top; y >= bottom; y--) {
                    cursor.m_122178_(x, y, z);
                    final BlockState s = level.m_8055_(cursor);
                    if (s.m_60795_() || s.m_60713_(ModBlocks.SKY_FLOWERS.get())) continue; // look through blooms
                    surfaceY = y;
                    break;
                }
                if (surfaceY == Integer.MIN_VALUE) continue;
                // Spore trees grow only on ATLAS_SOIL.
                if (!level.m_8055_(cursor.m_122178_(x, surfaceY, z)).m_60713_(ModBlocks.ATLAS_SOIL.get())) continue;
                placeSporeTree(level, random, new BlockPos(x, surfaceY + 1, z));
            }
        }
    }

    // One spore tree: a 1x1 trunk, or (one in three) a taller 2x2 trunk
    // with a wider cap; a domed cap whose underside is only a ring, and
    // bloom strands hanging beneath it.
    private void placeSporeTree(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        final boolean thick = random.m_188503_(3) == 0;
        // Thick: 14 to 22 tall, cap radius 5 or 6 in 4 layers, 2x2 trunk; thin: 9 to 14 tall, cap
        // radius 3 or 4 in 3 layers, 1x1 trunk.
        final int height = thick ? 14 + random.m_188503_(9) : 9 + random.m_188503_(6);
        final int capR = thick ? 5 + random.m_188503_(2) : 3 + random.m_188503_(2);
        final int capH = thick ? 4 : 3;
        final int w = thick ? 2 : 1;
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < height + capH; i++) { // trunk + cap column must be clear
            cursor.m_122178_(base.m_123341_(), base.m_123342_() + i, base.m_123343_());
            final BlockState s = level.m_8055_(cursor);
            // Only the column at base is checked, and sky flowers count as clear.
            if (!s.m_60795_() && !s.m_60713_(ModBlocks.SKY_FLOWERS.get())) return;
        }
        final BlockState stem = ModBlocks.ATLAS_STEM.get().m_49966_();
        for (int i = 0; i < height; i++) {
            for (int sx = 0; sx < w; sx++) {
                for (int sz = 0; sz < w; sz++) {
                    level.m_7731_(cursor.m_122178_(base.m_123341_() + sx, base.m_123342_() + i, base.m_123343_() + sz), stem, 2);
                }
            }
        }
        // cap centre, shifted by up to one block on thick trees
        final double cx = base.m_123341_() + (w - 1) / 2.0 + (thick ? random.m_188503_(3) - 1 : 0);
        final double cz = base.m_123343_() + (w - 1) / 2.0 + (thick ? random.m_188503_(3) - 1 : 0);
        // The cap's bottom layer sits at the trunk's top block.
        final int capBase = base.m_123342_() + height - 1;
        final BlockState cap = ModBlocks.ATLAS_CAP.get().m_49966_();
        for (int dy = 0; dy <= capH; dy++) {
            // elliptical profile: layers shrink towards the top
            final double t = (double) dy / (capH + 1);
            // Layer radius follows a quarter ellipse over capH + 1 steps, with 0.5 extra at the
            // bottom. Example: capR 4, capH 3: dy 0 gives 4.5, so the ring covers distances 3.0 to
            // 4.5; dy 3 gives t 0.75 and 4 * 0.661, about 2.65.
            final double layerR = capR * Math.sqrt(1.0 - t * t) + (dy == 0 ? 0.5 : 0.0);
            for (int ox = -capR - 1; ox <= capR + 1; ox++) {
                for (int oz = -capR - 1; oz <= capR + 1; oz++) {
                    final double d = Math.sqrt(ox * ox + oz * oz);
                    if (d > layerR) continue;
                    if (dy == 0 && d < layerR - 1.5) continue;   // bottom layer: outer ring only
                    cursor.m_122178_((int) Math.floor(cx) + ox, capBase + dy, (int) Math.floor(cz) + oz);
                    // Cap blocks go only into air or sky flowers.
                    if (level.m_8055_(cursor).m_60795_() || level.m_8055_(cursor).m_60713_(ModBlocks.SKY_FLOWERS.get())) level.m_7731_(cursor, cap, 2);
                }
            }
        }
        // bloom strands hanging from the cap's underside
        final BlockState strand = ModBlocks.SKY_FLOWERS.get().m_49966_().m_61124_(MultifaceBlock.m_153933_(Direction.UP), true);
        // 2 * capR strands, each 0.4 to 0.9 of the cap radius from the cap centre in a random
        // direction.
        final int strands = capR * 2;
        for (int k = 0; k < strands; k++) {
            final double a = random.m_188500_() * Math.PI * 2;
            final double r = capR * (0.4 + random.m_188500_() * 0.5);
            final int x = (int) Math.floor(cx + Math.cos(a) * r), z = (int) Math.floor(cz + Math.sin(a) * r);
            final int len = 1 + random.m_188503_(4);
            for (int i = 1; i <= len; i++) {
                // The first position is at capBase, the level of the bottom ring, just under the
                // next cap layer.
                cursor.m_122178_(x, capBase + 1 - i, z);
                if (!level.m_8055_(cursor).m_60795_()) break;
                final BlockState above = level.m_8055_(cursor.m_7494_());
                // Stop unless the block directly above is ATLAS_CAP or the strand placed just above.
                if (!above.m_60713_(ModBlocks.ATLAS_CAP.get()) && !above.m_60713_(ModBlocks.SKY_FLOWERS.get())) break;
                level.m_7731_(cursor, strand, 2);
            }
        }
    }

    // Fills random air blocks with sky flowers attached to some of the
    // faces they can cling to.
    private void growAtlasBlooms(final WorldGenLevel level, final RandomSource random,
                                 final int chunkMinX, final int chunkMinZ, final int bottom, final int top, final int oneIn) {
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        final BlockState blooms = ModBlocks.SKY_FLOWERS.get().m_49966_();
        for (int x = chunkMinX; x <= chunkMinX + 15; x++) {
            for (int z = chunkMinZ; z <= chunkMinZ + 15; z++) {
                for (int y = bottom; y <= top; y++) {
                    cursor.m_122178_(x, y, z);
                    // The one-in-oneIn roll is made only for air positions.
                    if (!level.m_8055_(cursor).m_60795_() || random.m_188503_(oneIn) != 0) continue;
                    BlockState state = blooms;
                    boolean attached = false;
                    for (final Direction dir : Direction.values()) {
                        // For each of the six faces, when MultifaceBlock.m_153829_ accepts the
                        // neighbour, a coin flip decides whether to set that face; the coin is
                        // drawn only when the check passes.
                        if (MultifaceBlock.m_153829_(level, dir, cursor.m_121945_(dir),
                                level.m_8055_(cursor.m_121945_(dir))) && random.m_188503_(2) != 0) {
                            state = state.m_61124_(MultifaceBlock.m_153933_(dir), true);
                            attached = true;
                        }
                    }
                    if (attached) level.m_7731_(cursor, state, 2); // a bloom with no face is not placed
                }
            }
        }
    }

}
