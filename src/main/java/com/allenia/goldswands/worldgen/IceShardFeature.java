/*
 * Grows short ice shard columns in two passes that share one random source. The surface pass
 * places upward columns on icy ground; the cave pass places downward columns under solid ceilings.
 * Both passes hand a start and direction to column, which only fills air and gives each block a
 * tip direction and a thickness like a dripstone column. place returns true if either pass placed
 * at least one block.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;
import com.allenia.goldswands.block.IceShardBlock;
import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places dripstone-shaped {@link ModBlocks#ICE_SHARD} columns.
 *
 * <p>First pass: a few surface columns per chunk (1 in 3 tries), clearing a snow layer and
 * growing a short shard upward from icy ground. Second pass: random air samples between the
 * world bottom and the {@link Heightmap.Types#OCEAN_FLOOR_WG} height minus 6, each rising to a
 * ceiling and hanging a short shard downward from it.
 */
public class IceShardFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Each try must first pass a 1-in-3 roll, so about two surface columns are attempted per call.
     */
    private static final int SURFACE_TRIES = 6;
    private static final int CAVE_TRIES = 10;

    public IceShardFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        boolean any = false;

        for (int i = 0; i < SURFACE_TRIES; i++) {
            if (random.nextInt(3) != 0) {
                continue;
            }
            int x = origin.getX() + random.nextInt(16);
            int z = origin.getZ() + random.nextInt(16);
            // The column starts at the first y above the top motion-blocking block, with leaves
            // ignored.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos surface = new BlockPos(x, y, z);
            if (level.getBlockState(surface).is(Blocks.SNOW) && icyGround(level.getBlockState(surface.below()))) {
                // A snow layer there is cleared so the shard can start on that block instead of
                // failing the air test in column.
                level.setBlock(surface, Blocks.AIR.defaultBlockState(), 2);
            }
            if (!icyGround(level.getBlockState(surface.below()))) {
                continue;
            }
            if (column(level, surface, Direction.UP, 1 + random.nextInt(4))) {
                any = true;
            }
        }

        // The loop guard below keeps nextInt's bound positive: when the sampled floor height minus
        // 6 is not above minY, the whole cave pass is skipped.
        int minY = level.getMinBuildHeight() + 8;
        int maxY = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX() + 8, origin.getZ() + 8) - 6;
        for (int i = 0; i < CAVE_TRIES && maxY > minY; i++) {
            BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos(
                    origin.getX() + random.nextInt(16),
                    minY + random.nextInt(maxY - minY),
                    origin.getZ() + random.nextInt(16));
            if (!level.getBlockState(sample).isAir()) {
                continue;
            }
            // Rise up to 12 blocks through air towards a ceiling; skip this try if the block
            // above is not a solid ceiling.
            for (int j = 0; j < 12 && level.getBlockState(sample.above()).isAir(); j++) {
                sample.move(Direction.UP);
            }
            if (!level.getBlockState(sample.above()).isSolidRender(level, sample.above())) {
                continue;
            }
            // sample is the last air block under the ceiling, so the column hangs downward from
            // there.
            if (column(level, sample.immutable(), Direction.DOWN, 1 + random.nextInt(4))) {
                any = true;
            }
        }
        return any;
    }

    private static boolean icyGround(BlockState state) {
        return state.is(BlockTags.ICE)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.STONE)
                || state.is(BlockTags.DIRT);
    }

    /**
     * Counts how many blocks from start along dir are air, up to height, and fills only those, so
     * it never overwrites anything; it returns false when start itself is not air.
     */
    private static boolean column(WorldGenLevel level, BlockPos start, Direction dir, int height) {
        int length = 0;
        while (length < height && level.getBlockState(start.relative(dir, length)).isAir()) {
            length++;
        }
        if (length == 0) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // Worked example for length 4: i 0 gets BASE, 1 MIDDLE, 2 FRUSTUM and 3 TIP. Length 2
            // gives FRUSTUM then TIP, and length 1 gives a lone TIP.
            int stepsFromTip = length - 1 - i;
            DripstoneThickness thickness = stepsFromTip == 0
                    ? DripstoneThickness.TIP
                    : stepsFromTip == 1
                            ? DripstoneThickness.FRUSTUM
                            : i == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            // Every block points its tip along dir, so surface columns point up and hanging ones
            // point down.
            level.setBlock(start.relative(dir, i), ModBlocks.ICE_SHARD.get()
                    .defaultBlockState()
                    .setValue(IceShardBlock.TIP_DIRECTION, dir)
                    .setValue(IceShardBlock.THICKNESS, thickness), 2);
        }
        return true;
    }
}
