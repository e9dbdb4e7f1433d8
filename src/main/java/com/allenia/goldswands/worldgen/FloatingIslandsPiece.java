/*
 * Carves one floating island into every chunk it overlaps. computeShape turns the stored seed into
 * a base radius, lobes and a maximum depth. columnAt combines that shape with per-column jitter to
 * decide whether a column is solid and where its top and bottom are. m_213694_ fills those columns
 * in layers, and decorate then adds ore and surface features. Only the center and the seed are
 * kept and saved to NBT, and the shape is recomputed on every placement call, so each chunk
 * rebuilds the same numbers without any shared state.
 */
package com.allenia.goldswands.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.placement.OrePlacements;
import net.minecraft.data.worldgen.placement.TreePlacements;
import net.minecraft.data.worldgen.placement.VegetationPlacements;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * One floating island: a lobed blob of grass, dirt and stone with a tapered
 * underside, jittered edges, surface vegetation and ore veins.
 *
 * <p>The whole shape is driven by a per-structure seed, so every island in the
 * world has its own silhouette, but the silhouette is a pure function of
 * {@code (x, z)} - which makes the shape query identical regardless of which
 * chunk asks it, and lets an island span any number of chunks.
 */
public class FloatingIslandsPiece extends StructurePiece {

    // --- shape ---
    private static final double BASE_RADIUS_MIN = 35.0;
    private static final double BASE_RADIUS_MAX = 55.0;
    private static final int LOBE_COUNT_MIN = 5;
    private static final int LOBE_COUNT_MAX = 8;
    private static final double LOBE_STRENGTH_MIN = 8.0;
    private static final double LOBE_STRENGTH_MAX = 24.0;
    /**
     * Caps radiusAt, since up to 8 lobes of up to 24 blocks each could add far more. This cap plus
     * EDGE_JITTER keeps every column within 75 blocks of the center, inside the 87-block
     * half-width used in boundsFor.
     */
    private static final double MAX_RADIUS_CLAMP = 71.0;

    // --- vertical profile ---
    private static final int DEPTH_MIN = 35;
    private static final int DEPTH_MAX = 50;
    private static final int DIRT_LAYERS = 4;

    // --- edge roughness, in blocks ---
    private static final double EDGE_JITTER = 4.0;
    private static final double DEPTH_JITTER = 4.0;
    private static final double TOP_JITTER = 3.0;

    /** Extra headroom above the island top in the piece box, in blocks. */
    private static final int BOUNDS_MARGIN = 12;

    /**
     * Ore-placement entries to sprinkle through the island. Some entries are
     * listed twice so they are picked more often.
     */
    private static final List<ResourceKey<PlacedFeature>> ORE_POOL = List.of(
            OrePlacements.f_195332_,
            OrePlacements.f_195332_,
            OrePlacements.f_195333_,
            OrePlacements.f_195334_,
            OrePlacements.f_195335_,
            OrePlacements.f_195336_,
            OrePlacements.f_195312_,
            OrePlacements.f_195312_,
            OrePlacements.f_195338_,
            OrePlacements.f_195339_,
            OrePlacements.f_195340_,
            OrePlacements.f_195302_,
            OrePlacements.f_195306_,
            OrePlacements.f_195303_,
            OrePlacements.f_195309_,
            OrePlacements.f_195325_,
            OrePlacements.f_195327_,
            OrePlacements.f_195329_);

    /** Tree and vegetation placements used to dress the island surface. */
    private static final List<ResourceKey<PlacedFeature>> SURFACE_POOL = List.of(
            TreePlacements.f_195374_,
            TreePlacements.f_195376_,
            TreePlacements.f_195378_,
            VegetationPlacements.f_195455_,
            VegetationPlacements.f_195452_,
            VegetationPlacements.f_195451_);

    /**
     * Center and seed are the piece's whole state: m_183620_ saves both and the CompoundTag
     * constructor restores them.
     */
    private final BlockPos center;
    private final long shapeSeed;

    public FloatingIslandsPiece(BlockPos center, long shapeSeed) {
        super(ModStructures.FLOATING_ISLANDS_PIECE.get(), 0, boundsFor(center));
        this.center = center;
        this.shapeSeed = shapeSeed;
    }

    /**
     * The key names read here must stay identical to those written in m_183620_.
     */
    public FloatingIslandsPiece(CompoundTag tag) {
        super(ModStructures.FLOATING_ISLANDS_PIECE.get(), tag);
        this.center = new BlockPos(tag.m_128451_("CenterX"), tag.m_128451_("CenterY"), tag.m_128451_("CenterZ"));
        this.shapeSeed = tag.m_128454_("ShapeSeed");
    }

    /**
     * Box large enough to hold the island at its largest radius and depth,
     * including edge, top and depth jitter.
     */
    private static BoundingBox boundsFor(BlockPos center) {
        // A half-width of 87 covers the 75-block reach of MAX_RADIUS_CLAMP plus EDGE_JITTER.
        int r = 87;
        // Adds the most TOP_JITTER can raise the grass, plus BOUNDS_MARGIN of headroom for
        // features placed at topY + 1.
        int maxY = center.m_123342_() + (int) TOP_JITTER + BOUNDS_MARGIN;
        // For a center at Y 200 this gives 200 - 50 - 4 - 2 = 144.
        int minY = center.m_123342_() - DEPTH_MAX - (int) DEPTH_JITTER - 2;
        return new BoundingBox(center.m_123341_() - r, minY, center.m_123343_() - r,
                center.m_123341_() + r, maxY, center.m_123343_() + r);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("CenterX", this.center.m_123341_());
        tag.m_128405_("CenterY", this.center.m_123342_());
        tag.m_128405_("CenterZ", this.center.m_123343_());
        tag.m_128356_("ShapeSeed", this.shapeSeed);
    }

    // ------------------------------------------------------------------
    // Shape math
    // ------------------------------------------------------------------

    /** Parameters of one island. Pure data, derived from {@link #shapeSeed}. */
    private record Shape(double baseRadius, double[] lobeAngle, double[] lobeStrength, int maxDepth) {}

    private Shape computeShape() {
        // A fresh RandomSource seeded from shapeSeed, drawn in a fixed order, yields the same
        // Shape on every call. Adding or reordering draws would change the shape for chunks
        // generated afterwards.
        RandomSource random = RandomSource.m_216335_(this.shapeSeed);
        double baseRadius = BASE_RADIUS_MIN + random.m_188500_() * (BASE_RADIUS_MAX - BASE_RADIUS_MIN);
        // 5 plus a draw of 0 to 3 gives 5 to 8 lobes.
        int lobes = LOBE_COUNT_MIN + random.m_188503_(LOBE_COUNT_MAX - LOBE_COUNT_MIN + 1);
        double[] lobeAngle = new double[lobes];
        double[] lobeStrength = new double[lobes];
        for (int i = 0; i < lobes; i++) {
            lobeAngle[i] = random.m_188500_() * Math.PI * 2.0;
            lobeStrength[i] = LOBE_STRENGTH_MIN + random.m_188500_() * (LOBE_STRENGTH_MAX - LOBE_STRENGTH_MIN);
        }
        // 35 to 50 inclusive; this is the depth at the island center before jitter.
        int maxDepth = DEPTH_MIN + random.m_188503_(DEPTH_MAX - DEPTH_MIN + 1);
        return new Shape(baseRadius, lobeAngle, lobeStrength, maxDepth);
    }

    /** Edge radius in a direction: base plus the bulge of every lobe near it. */
    private double radiusAt(Shape shape, double angle) {
        double r = shape.baseRadius();
        for (int i = 0; i < shape.lobeAngle().length; i++) {
            // Cosine of the angle between the query direction and the lobe: 1 when facing it, 0 at
            // 90 degrees.
            double facing = Math.cos(angle - shape.lobeAngle()[i]);
            // Only the outward-facing half of each lobe adds.
            if (facing > 0.0) {
                // Example: base 40 with one lobe of strength 16 at angle 0, queried at 60 degrees,
                // gives cos 0.5, so r = 40 + 8 = 48.
                r += shape.lobeStrength()[i] * facing;
            }
        }
        return Math.min(r, MAX_RADIUS_CLAMP);
    }

    /** A stable value in [-1, 1] derived only from the seed and the column. */
    private double jitter(int x, int z, int salt) {
        // The salt gives each column separate streams: 1 for the edge, 2 for the top, 3 for the
        // depth.
        long h = this.shapeSeed ^ salt;
        // Multiplies by large constants and xor-shifts, so neighbouring columns get unrelated
        // values. The same seed, column and salt always give the same result, whatever the call
        // order.
        h = h * 6364136223846793005L + (long) x * 341873128712L + (long) z * 132897987541L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // Low 24 bits mapped onto [-1, 1].
        return ((h & 0xFFFFFFL) / (double) 0xFFFFFFL) * 2.0 - 1.0;
    }

    private record ColumnInfo(boolean inside, int topY, int bottomY) {}

    /** Whether a column has any terrain, and its top and bottom Y. */
    private ColumnInfo columnAt(Shape shape, int x, int z) {
        double dx = x - this.center.m_123341_();
        double dz = z - this.center.m_123343_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double angle = Math.atan2(dz, dx);

        // The edge moves by up to 4 blocks either way per column, which roughens the outline.
        double radiusHere = radiusAt(shape, angle) + jitter(x, z, 1) * EDGE_JITTER;
        // Requiring a positive radius also keeps the later division dist / radiusHere well
        // defined.
        if (radiusHere <= 0.0 || dist > radiusHere) {
            return new ColumnInfo(false, 0, 0);
        }
        // The top moves by up to 3 blocks: a jitter of 0.6 gives round(1.8) = 2 blocks above
        // center Y.
        int topY = this.center.m_123342_() + (int) Math.round(jitter(x, z, 2) * TOP_JITTER);

        double t = Mth.m_14008_(dist / radiusHere, 0.0, 1.0);
        // The 1.6 exponent tapers the underside. With maxDepth 45, t = 0.5 gives 45 * 0.33, about
        // 15 blocks, and t = 0 gives the full 45.
        double depth = shape.maxDepth() * Math.pow(1.0 - t, 1.6);
        depth += jitter(x, z, 3) * DEPTH_JITTER;
        // Depth is at least one block, so even edge columns end one block below topY, giving grass
        // over a single dirt block.
        depth = Math.max(1.0, depth);

        return new ColumnInfo(true, topY, topY - (int) Math.round(depth));
    }

    // ------------------------------------------------------------------
    // Placement
    // ------------------------------------------------------------------

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos unused) {
        Shape shape = computeShape();

        // Work in the intersection of the given box and this chunk.
        int minX = Math.max(chunkBox.m_162395_(), chunkPos.m_45604_());
        int maxX = Math.min(chunkBox.m_162399_(), chunkPos.m_45608_());
        int minZ = Math.max(chunkBox.m_162398_(), chunkPos.m_45605_());
        int maxZ = Math.min(chunkBox.m_162401_(), chunkPos.m_45609_());
        // The range is empty when chunkBox and this chunk don't overlap, and then nothing is
        // placed or decorated.
        if (minX > maxX || minZ > maxZ) {
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                ColumnInfo info = columnAt(shape, x, z);
                if (!info.inside()) {
                    continue;
                }
                for (int y = info.bottomY(); y <= info.topY(); y++) {
                    BlockState state;
                    // Layers count down from topY: with topY 200, block 200 is grass, 196 to 199
                    // are dirt (DIRT_LAYERS 4), and 195 down to bottomY are stone.
                    if (y == info.topY()) {
                        state = Blocks.f_50440_.m_49966_();                       // grass cap
                    } else if (y >= info.topY() - DIRT_LAYERS) {
                        state = Blocks.f_50493_.m_49966_();                       // dirt band
                    } else {
                        state = Blocks.f_50069_.m_49966_();                       // stone core
                    }
                    cursor.m_122178_(x, y, z);
                    // A position is written only when chunkBox's m_71051_ accepts it. X and Z
                    // already lie in its range, so this check filters by Y.
                    if (chunkBox.m_71051_(cursor)) {
                        level.m_7731_(cursor, state, 2);
                    }
                }
            }
        }

        // Runs after the blocks are set, over the same column range, drawing from the shared
        // random.
        decorate(level, generator, random, shape, minX, maxX, minZ, maxZ);
    }

    /**
     * Places a few random ore and surface features at columns inside the
     * island, one column at a time.
     */
    private void decorate(WorldGenLevel level, ChunkGenerator generator, RandomSource random, Shape shape,
                          int minX, int maxX, int minZ, int maxZ) {
        Registry<PlacedFeature> registry = level.m_9598_().m_175515_(Registries.f_256988_);

        int width = maxX - minX + 1;
        int depthSpan = maxZ - minZ + 1;

        // 2 plus a draw of 0 to 2 gives two to four attempts. Attempts that land outside the
        // island are skipped, not retried.
        int oreAttempts = 2 + random.m_188503_(3);
        for (int i = 0; i < oreAttempts; i++) {
            int x = minX + random.m_188503_(width);
            int z = minZ + random.m_188503_(depthSpan);
            ColumnInfo info = columnAt(shape, x, z);
            // Skipping columns shorter than 6 blocks also keeps the bound passed to the next draw
            // at least 1.
            if (!info.inside() || (info.topY() - info.bottomY()) < 6) {
                continue;
            }
            // Y runs from bottomY + 2 up to topY - 4. A span of 10 draws 0 to 4, giving bottomY +
            // 2 through bottomY + 6.
            int y = info.bottomY() + 2 + random.m_188503_(info.topY() - info.bottomY() - 5);
            // Entries listed twice in ORE_POOL are twice as likely, each with 2 chances in 18.
            Holder<PlacedFeature> ore = registry.m_246971_(ORE_POOL.get(random.m_188503_(ORE_POOL.size())));
            // Takes f_191775_ of the placed feature and calls m_224953_ on its value at the chosen
            // block, passing the level, the generator and the shared random.
            ore.m_203334_().f_191775_().m_203334_().m_224953_(level, generator, random, new BlockPos(x, y, z));
        }

        int surfaceAttempts = 2 + random.m_188503_(3);
        for (int i = 0; i < surfaceAttempts; i++) {
            int x = minX + random.m_188503_(width);
            int z = minZ + random.m_188503_(depthSpan);
            ColumnInfo info = columnAt(shape, x, z);
            if (!info.inside()) {
                continue;
            }
            ResourceKey<PlacedFeature> key = SURFACE_POOL.get(random.m_188503_(SURFACE_POOL.size()));
            Holder<PlacedFeature> feature = registry.m_246971_(key);
            // Surface features start one block above the grass, at topY + 1.
            feature.m_203334_().f_191775_().m_203334_().m_224953_(level, generator, random,
                    new BlockPos(x, info.topY() + 1, z));
        }
    }
}
