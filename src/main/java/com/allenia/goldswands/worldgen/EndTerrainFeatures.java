/*
 * Defines six world-generation features for the outer End. Each one reads the level, random source
 * and origin from its placement context, writes blocks around that origin, and returns whether
 * placement went ahead. The private helpers isGround and surface are shared by the features: most
 * of them return false early unless the block under the origin is end stone, and they use surface
 * to rest loose pieces on top of a column. CrystalHusk also spawns a crystal entity carrying two
 * string flags that EndWastesEvents reads at runtime, so those strings form a contract between the
 * two files.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ChorusPlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * End-Wastes terrain features. Each is a small {@link Feature} placing blocks (and sometimes an entity)
 * on or around end stone.
 */
public final class EndTerrainFeatures {
    private EndTerrainFeatures() {}

    /**
     * True only when the block at pos is end stone. Every ground check here uses this test, and so
     * do the clearing and rim steps in VoidScar.
     */
    private static boolean isGround(WorldGenLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50259_);
    }

    /**
     * The heightmap value is one above the column's highest non-air block, so a block set at this
     * y sits directly on top of the column.
     */
    private static int surface(WorldGenLevel level, int x, int z) {
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }

    /** A rough, floating ellipsoid shard of end stone hanging above the origin. */
    public static final class Shard extends Feature<NoneFeatureConfiguration> {
        public Shard(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            // Origins within two blocks of the world's minimum height are refused and nothing is
            // placed.
            if (origin.m_123342_() <= level.m_141937_() + 2) {
                return false;
            }
            // nextInt(9) - 4 shifts the center -4 to 4 blocks on x and z, and 4 + nextInt(14)
            // lifts it 4 to 17 blocks, so the shard floats above the origin instead of resting on
            // it.
            BlockPos center = origin.m_7918_(random.m_188503_(9) - 4, 4 + random.m_188503_(14), random.m_188503_(9) - 4);
            // The x and z radii fall in [1.2, 2.8) and the y radius in [1.0, 3.2). The scan box of
            // ±3 horizontally and ±4 vertically around the center bounds the final shape.
            double rx = 1.2 + random.m_188500_() * 1.6;
            double ry = 1.0 + random.m_188500_() * 2.2;
            double rz = 1.2 + random.m_188500_() * 1.6;

            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-3, -4, -3), center.m_7918_(3, 4, 3))) {
                double dx = (pos.m_123341_() - center.m_123341_()) / rx;
                double dy = (pos.m_123342_() - center.m_123342_()) / ry;
                double dz = (pos.m_123343_() - center.m_123343_()) / rz;
                // Each cell draws its own threshold in [1.0, 1.3), which makes the surface ragged.
                // For example, with rx = 1.8, a cell 2 blocks out on x alone scores (2/1.8)² ≈
                // 1.23. It is kept only when the jitter reaches 0.23, about 22% of the time. Only
                // cells passing m_46859_ are filled, so existing blocks are left alone.
                if (dx * dx + dy * dy + dz * dz <= 1.0 + random.m_188500_() * 0.3 && level.m_46859_(pos)) {
                    level.m_7731_(pos, Blocks.f_50259_.m_49966_(), 2);
                }
            }
            // Returns true even when no cell passed the test.
            return true;
        }
    }

    /** A short, bare chorus stalk with an occasional side branch. */
    public static final class DeadChorus extends Feature<NoneFeatureConfiguration> {
        public DeadChorus(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            // Needs end stone directly below and an origin passing m_46859_; otherwise nothing is
            // placed.
            if (!isGround(level, origin.m_7495_()) || !level.m_46859_(origin)) {
                return false;
            }
            // The target height is 2 to 5 blocks.
            int height = 2 + random.m_188503_(4);
            List<BlockPos> placed = new ArrayList<>();
            for (int i = 0; i < height; i++) {
                BlockPos pos = origin.m_6630_(i);
                // The stalk stops at the first blocked cell, so placed holds only contiguous
                // positions starting at the origin and may be shorter than height.
                if (!level.m_46859_(pos)) {
                    break;
                }
                level.m_7731_(pos, Blocks.f_50490_.m_49966_(), 2);
                placed.add(pos);
            }
            // Sometimes one horizontal branch off the second segment.
            if (placed.size() >= 2 && random.m_188499_()) {
                // placed.get(1) is the second stalk block. The branch goes one block in a random
                // horizontal direction and is added to placed, so it also gets its connections
                // resolved below.
                BlockPos branch = placed.get(1).m_121945_(Direction.Plane.HORIZONTAL.m_235690_(random));
                if (level.m_46859_(branch)) {
                    level.m_7731_(branch, Blocks.f_50490_.m_49966_(), 2);
                    placed.add(branch);
                }
            }
            // Resolve connections on the now-placed plant.
            ChorusPlantBlock plant = (ChorusPlantBlock) Blocks.f_50490_;
            // Blocks were first set in their default state. Each one is set again only now because
            // its connection state depends on its neighbours. Resolving during the first pass
            // would miss the blocks above and the branch, which did not exist yet.
            for (BlockPos pos : placed) {
                level.m_7731_(pos, plant.m_51710_(level, pos), 2);
            }
            return true;
        }
    }

    /** A tapered strip of end stone cut away down to the void, edged by a rim. */
    public static final class VoidScar extends Feature<NoneFeatureConfiguration> {
        public VoidScar(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            // An angle in [0, π) is enough because the strip runs symmetrically both ways from the
            // origin. (ux, uz) is the unit direction along the strip.
            double angle = random.m_188500_() * Math.PI;
            double ux = Math.cos(angle);
            double uz = Math.sin(angle);
            // half runs 6 to 12, so the strip spans 13 to 25 cells lengthwise. width runs 1.0 to
            // 2.2.
            int half = 6 + random.m_188503_(7);
            double width = 1.0 + random.m_188500_() * 1.2;

            for (int along = -half; along <= half; along++) {
                // The width falls off quadratically toward the ends. With half = 6 and width = 2:
                // along = 0 gives 2.0, along = 3 gives 2·(1 − 9/49) ≈ 1.63, and along = 6 gives
                // 2·(1 − 36/49) ≈ 0.53. Because the divisor is half + 1, taper stays above zero,
                // so the center line across = 0 is always cleared.
                double taper = width * (1.0 - Math.pow(Math.abs(along) / (double) (half + 1), 2));
                for (int across = -4; across <= 4; across++) {
                    // Rotates the local (along, across) offsets by the angle into world x and z,
                    // rounding to whole columns.
                    int x = origin.m_123341_() + (int) Math.round(ux * along - uz * across);
                    int z = origin.m_123343_() + (int) Math.round(uz * along + ux * across);
                    double off = Math.abs(across);
                    int top = surface(level, x, z);
                    if (off <= taper) {
                        // The open scar: end stone cleared down to the bottom of the world.
                        for (int y = top; y >= level.m_141937_(); y--) {
                            BlockPos p = new BlockPos(x, y, z);
                            if (isGround(level, p)) {
                                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                            }
                        }
                    } else if (off <= taper + 1.0) {
                        // Rim just outside the scar, with the occasional variant block.
                        BlockPos rim = new BlockPos(x, top - 1, z);
                        if (isGround(level, rim)) {
                            level.m_7731_(rim,
                                    random.m_188503_(7) == 0 ? Blocks.f_50723_.m_49966_()
                                            : Blocks.f_50080_.m_49966_(), 2);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Rubble: sometimes a short pillar, scattered masonry pieces at the surface and, rarely, a chest
     * with end-city loot.
     */
    public static final class PurpurRubble extends Feature<NoneFeatureConfiguration> {
        /**
         * Loot table id given to the rare chest.
         */
        private static final ResourceLocation LOOT = new ResourceLocation("minecraft", "chests/end_city_treasure");

        public PurpurRubble(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            if (!isGround(level, origin.m_7495_())) {
                return false;
            }

            // A remnant pillar, half the time.
            if (random.m_188499_()) {
                // The pillar is 1 to 4 blocks tall and is written without any emptiness check, so
                // it overwrites whatever occupies those cells.
                int height = 1 + random.m_188503_(4);
                for (int i = 0; i < height; i++) {
                    level.m_7731_(origin.m_6630_(i), Blocks.f_50441_.m_49966_(), 2);
                }
            }

            // Scattered stairs, slabs and blocks at the surface.
            int bits = 3 + random.m_188503_(6);
            // Makes 3 to 8 attempts, each in a column within 3 blocks of the origin on x and z. An
            // attempt is dropped unless the surface cell is free and has end stone under it, so a
            // piece never lands on the pillar.
            for (int i = 0; i < bits; i++) {
                int x = origin.m_123341_() + random.m_188503_(7) - 3;
                int z = origin.m_123343_() + random.m_188503_(7) - 3;
                BlockPos p = new BlockPos(x, surface(level, x, z), z);
                if (isGround(level, p.m_7495_()) && level.m_46859_(p)) {
                    // A five-way roll: one in five each for a stair with random facing, a bottom
                    // slab and the case-2 block, and two in five for the default block.
                    BlockState state = switch (random.m_188503_(5)) {
                        case 0 -> Blocks.f_50442_.m_49966_()
                                .m_61124_(StairBlock.f_56841_, Direction.Plane.HORIZONTAL.m_235690_(random));
                        case 1 -> Blocks.f_50469_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
                        case 2 -> Blocks.f_50443_.m_49966_();
                        default -> Blocks.f_50492_.m_49966_();
                    };
                    level.m_7731_(p, state, 2);
                }
            }

            // Rare loot chest on the surface nearby.
            if (random.m_188503_(16) == 0) {
                // On a 1-in-16 roll, the chest goes two blocks out in a random horizontal
                // direction. The next line drops it to that column's surface height.
                BlockPos chest = origin.m_5484_(Direction.Plane.HORIZONTAL.m_235690_(random), 2);
                chest = new BlockPos(chest.m_123341_(), surface(level, chest.m_123341_(), chest.m_123343_()), chest.m_123343_());
                if (isGround(level, chest.m_7495_()) && level.m_46859_(chest)) {
                    level.m_7731_(chest, Blocks.f_50087_.m_49966_()
                            .m_61124_(ChestBlock.f_51478_, Direction.Plane.HORIZONTAL.m_235690_(random)), 2);
                    // Links the chest at this position to the LOOT table, using the feature's
                    // random source.
                    RandomizableContainerBlockEntity.m_222766_(level, random, chest, LOOT);
                }
            }
            return true;
        }
    }

    /**
     * Crystal husk: a pillar with an End Crystal on top. The crystal carries a tag and (sometimes) an
     * "unstable" flag that {@link EndWastesEvents} uses: a player coming too close to an unstable husk
     * makes it detonate.
     */
    public static final class CrystalHusk extends Feature<NoneFeatureConfiguration> {
        /** NBT flag on the End Crystal entity marking it as a Crystal Husk. */
        public static final String HUSK_TAG = "GoldswandsCrystalHusk";
        /** Subset flag: this husk will detonate when approached. */
        public static final String UNSTABLE_TAG = "GoldswandsCrystalHuskUnstable";

        public CrystalHusk(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            // Needs end stone under the origin; otherwise no pillar and no crystal are placed.
            if (!isGround(level, origin.m_7495_())) {
                return false;
            }
            // The pillar is 2 to 4 blocks tall, filling origin.y through origin.y + height - 1.
            int height = 2 + random.m_188503_(3);
            for (int i = 0; i < height; i++) {
                level.m_7731_(origin.m_6630_(i), Blocks.f_50080_.m_49966_(), 2);
            }
            // An end crystal on top of the pillar, without its bottom plate.
            EndCrystal crystal = EntityType.f_20564_.m_20615_(level.m_6018_());
            if (crystal != null) {
                // Centered on the block and placed at origin.y + height, the first cell above the
                // pillar's top.
                crystal.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_() + height, origin.m_123343_() + 0.5, 0.0F, 0.0F);
                crystal.m_31056_(false);
                // Every husk crystal gets HUSK_TAG. nextInt(10) < 3 holds for 0, 1 and 2, so 3 in
                // 10 crystals are also marked unstable. These flags stay with the entity so that
                // onJoin can read them when it enters a server level.
                crystal.getPersistentData().m_128379_(HUSK_TAG, true);
                if (random.m_188503_(10) < 3) {
                    crystal.getPersistentData().m_128379_(UNSTABLE_TAG, true);
                }
                // Hands the configured crystal to the generation level.
                level.m_7967_(crystal);
            }
            return true;
        }
    }

    /**
     * Beast bones: a ribcage - a spine of bone blocks with rib arches on every other vertebra and a
     * skull at one end.
     */
    public static final class Ribcage extends Feature<NoneFeatureConfiguration> {
        public Ribcage(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            if (!isGround(level, origin.m_7495_())) {
                return false;
            }

            // alongX picks the spine axis. len runs 4 to 6, so the spine has 2·len + 1 vertebrae.
            boolean alongX = random.m_188499_();
            int len = 4 + random.m_188503_(3);
            // The spine is one block below the origin, so it replaces the ground layer and looks
            // half-buried.
            int y = origin.m_123342_() - 1;
            BlockState bone = Blocks.f_50453_.m_49966_();

            // Spine running along `alongX`, ribs arching off every other vertebra.
            for (int offset = -len; offset <= len; offset++) {
                BlockPos spine = alongX ? new BlockPos(origin.m_123341_() + offset, y, origin.m_123343_())
                        : new BlockPos(origin.m_123341_(), y, origin.m_123343_() + offset);
                level.m_7731_(spine, bone, 2);

                // floorMod keeps the even test correct for negative offsets, where Java's % would
                // give -1. For example, with len = 5 the ribs sit at -4, -2, 0, 2 and 4. With len
                // = 4, ±4 are excluded by the end check, leaving -2, 0 and 2.
                if (Math.floorMod(offset, 2) == 0 && Math.abs(offset) != len) {
                    // Rib arch: a half-arc of bone upward at this vertebra.
                    double radius = 3.5 - Math.abs(offset) * 0.25;
                    // Sweeps 0° to 180° in 12° steps, 16 samples. Side goes from +radius to
                    // -radius, and height is flattened by 0.9. With radius 3.5, 0° gives side 4,
                    // up 0, and 90° gives side 0, up 3. The arch lies across the spine axis.
                    for (int deg = 0; deg <= 180; deg += 12) {
                        double angle = Math.toRadians(deg);
                        int side = (int) Math.round(Math.cos(angle) * radius);
                        int up = (int) Math.round(Math.sin(angle) * radius * 0.9);
                        BlockPos rib = alongX ? spine.m_7918_(0, up, side) : spine.m_7918_(side, up, 0);
                        // Only the 84° and 96° samples fall in this window. Each is skipped with a
                        // 1-in-3 chance, which leaves a gap at the top of the arch.
                        if (deg > 75 && deg < 105 && random.m_188503_(3) == 0) {
                            continue; // the odd gap - a broken rib
                        }
                        // A rib only fills empty cells or end stone, so other blocks are left
                        // standing.
                        if ((level.m_46859_(rib) || isGround(level, rib))) {
                            level.m_7731_(rib, bone, 2);
                        }
                    }
                }
            }

            // Skull at the head end: bone casing with a pair of eyes.
            BlockPos head = alongX ? new BlockPos(origin.m_123341_() + len + 2, y, origin.m_123343_())
                    : new BlockPos(origin.m_123341_(), y, origin.m_123343_() + len + 2);
            // The skull is a 3×3×2 box centered len + 2 out along the positive axis, leaving a
            // one-block gap after the last vertebra.
            for (BlockPos p : BlockPos.m_121940_(head.m_7918_(-1, 0, -1), head.m_7918_(1, 1, 1))) {
                level.m_7731_(p, bone, 2);
            }
            // The eye blocks overwrite two corner cells in the skull's top layer.
            BlockPos eye1 = alongX ? head.m_7918_(1, 1, -1) : head.m_7918_(-1, 1, 1);
            BlockPos eye2 = alongX ? head.m_7918_(1, 1, 1) : head.m_7918_(1, 1, 1);
            level.m_7731_(eye1, Blocks.f_50080_.m_49966_(), 2);
            level.m_7731_(eye2, Blocks.f_50080_.m_49966_(), 2);
            return true;
        }
    }
}
