/*
 * Turns scattered exposed blocks high in the terrain into sky ore. place works on the whole 16×16
 * column area holding the origin and rolls each block from MIN_Y up to the surface. Each hit must
 * pass isHost, isExposed and the biome check before the ore is written, and place reports whether
 * anything was placed.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;
import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Scatters {@link ModBlocks#SKY_ORE} through the chunk's terrain from {@link #MIN_Y} up to the
 * surface: every in-band block gets a 1-in-{@value #ONE_IN} roll, and is converted only if it is a
 * solid host block, touches air on at least one side, and is not in one of the floating island
 * biomes.
 */
public class HighAltitudeSkyImprintFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Lowest y that can receive ore; columns whose top block lies below it are skipped entirely.
     */
    public static final int MIN_Y = 125;
    /**
     * Each block in range is rolled independently, so a column topping out at y 174 expects 50 ÷
     * 350 ores, about one for every seven columns before the filters.
     */
    private static final int ONE_IN = 350;

    public HighAltitudeSkyImprintFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        // Clearing the low four bits snaps to the chunk's minimum corner, negatives included: x =
        // -5 becomes -16.
        int minX = context.origin().getX() & ~15;
        int minZ = context.origin().getZ() & ~15;
        BlockState skyOre = ModBlocks.SKY_ORE.get().defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        boolean any = false;

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = minX + dx;
                int z = minZ + dz;
                // The heightmap gives the first free y, so minus one is the topmost non-air block.
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                if (surfaceY < MIN_Y) {
                    continue;
                }
                for (int y = MIN_Y; y <= surfaceY; y++) {
                    // The roll comes before any block lookup, so most positions cost only one
                    // random draw.
                    if (random.nextInt(ONE_IN) != 0) {
                        continue;
                    }
                    cursor.set(x, y, z);
                    if (!isHost(level, cursor) || !isExposed(level, cursor)) {
                        continue;
                    }
                    if (isFloatingIslandBiome(level, cursor)) {
                        continue;
                    }
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(cursor, skyOre, 2);
                    any = true;
                }
            }
        }
        return any;
    }

    private static boolean isHost(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Rejects air and anything holding a fluid, waterlogged blocks included.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        if (state.is(BlockTags.DIRT) || state.is(Blocks.GRAVEL)) {
            return false;
        }
        // Block entities and unbreakable blocks with negative destroy speed are never replaced;
        // the final test then keeps only full-cube collision shapes.
        if (state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        return state.isCollisionShapeFullBlock(level, pos);
    }

    private static boolean isExposed(WorldGenLevel level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            // Any one of the six neighbours being air counts as exposed.
            if (level.getBlockState(pos.relative(dir)).isAir()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFloatingIslandBiome(WorldGenLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        return biome.is(ModBiomes.FLOATING_ISLANDS)
                || biome.is(ModBiomes.FLOATING_ISLANDS_HAVEN)
                || biome.is(ModBiomes.FLOATING_ISLES);
    }
}
