/*
 * Grows one decayed tree at the placement origin, but only when the origin is replaceable and the
 * block below it suits rooting. The trunk is built first and its positions are kept in an array.
 * Branches then start from the upper half of that array, and each branch block is added to a list
 * of tips that the vine step reads last. Every block written passes isReplaceable first, and drape
 * stops at the first block that fails it.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Rotting tree for the Decayed Forest.
 *
 * <p>A single trunk column that leans off vertical now and then, with a few roots flaring at the
 * base.  A handful of thin branches start in the upper half of the trunk and reach outward,
 * rising every other step; hanging cave vines drape from some branch tips and sometimes from the
 * top of the trunk.
 */
public class DecayedTreeFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_TRUNK = 5;
    private static final int MAX_TRUNK = 9;
    private static final int MAX_BRANCH_LENGTH = 3;
    private static final int MAX_HANGING_LENGTH = 3;

    public DecayedTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos start = context.m_159777_();

        if (!canRootOn(level, start.m_7495_()) || !isReplaceable(level, start)) {
            return false;
        }

        BlockState trunkState = Blocks.f_220833_.m_49966_();
        int height = MIN_TRUNK + random.m_188503_(MAX_TRUNK - MIN_TRUNK + 1);

        // --- Trunk: single leaning column ---
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        // Indexed by trunk step; entries at or past placed stay null when growth stops early.
        BlockPos[] trunk = new BlockPos[height];
        int placed = height;
        for (int y = 0; y < height; y++) {
            // Swaying starts only at y = 2, so the lowest two blocks stand straight above start; a
            // sway into a blocked spot is dropped and the column keeps going straight.
            if (y > 1 && random.m_188503_(4) == 0) {
                Direction sway = Direction.Plane.HORIZONTAL.m_235690_(random);
                BlockPos shifted = cursor.m_121945_(sway);
                if (isReplaceable(level, shifted)) cursor.m_122190_(shifted);
            }
            // A blocked cursor ends the trunk, and placed records how many blocks were set.
            if (!isReplaceable(level, cursor)) {
                placed = y;
                break;
            }
            trunk[y] = cursor.m_7949_();
            m_5974_(level, cursor, trunkState);
            cursor.m_122173_(Direction.UP);
        }
        // Trunks under three blocks report failure to the caller.
        if (placed < 3) {
            return false;
        }

        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (random.m_188503_(10) < 4) {
                BlockPos rootSpot = start.m_121945_(side);
                // Roots go only beside the start block, and each needs a replaceable spot with
                // rootable ground under it.
                if (isReplaceable(level, rootSpot) && canRootOn(level, rootSpot.m_7495_())) {
                    m_5974_(level, rootSpot, trunkState);
                }
            }
        }

        // --- Branches: thin, gnarled, mostly horizontal ---
        List<BlockPos> branchTips = new ArrayList<>();
        int branchCount = 2 + random.m_188503_(3);
        // Branches start from trunk indices firstBranchY up to placed - 1; with placed = 7,
        // firstBranchY is 3 and the bound is 4, so indices 3 to 6.
        int firstBranchY = Math.max(1, placed / 2);
        for (int i = 0; i < branchCount; i++) {
            BlockPos from = trunk[firstBranchY + random.m_188503_(Math.max(1, placed - firstBranchY))];
            if (from == null) continue;
            Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
            BlockPos.MutableBlockPos limb = from.m_122032_();
            int length = 1 + random.m_188503_(MAX_BRANCH_LENGTH);
            for (int j = 0; j < length; j++) {
                limb.m_122173_(dir);
                // Even steps also rise, so a three-step branch climbs on steps 0 and 2: out and
                // up, out, then out and up.
                if (j % 2 == 0) {
                    limb.m_122173_(Direction.UP);
                }
                // A blocked step ends the branch, and every placed branch block, not only the
                // last, is stored as a tip.
                if (!isReplaceable(level, limb)) break;
                m_5974_(level, limb, trunkState);
                branchTips.add(limb.m_7949_());
            }
        }

        // --- Canopy: vines draped off some branch tips and the top ---
        BlockState vineState = Blocks.f_152548_.m_49966_();
        for (BlockPos tip : branchTips) {
            if (random.m_188503_(10) < 6) {
                drape(level, random, tip, vineState);
            }
        }
        // trunk[placed - 1] is the last trunk block set, the top of the column.
        if (placed > 0 && trunk[placed - 1] != null && random.m_188499_()) {
            drape(level, random, trunk[placed - 1], vineState);
        }

        return true;
    }

    private void drape(WorldGenLevel level, RandomSource random, BlockPos from, BlockState vineState) {
        // Vines begin one block below the anchor, so the anchor itself is not overwritten.
        BlockPos.MutableBlockPos pos = from.m_122032_().m_122173_(Direction.DOWN);
        int length = 1 + random.m_188503_(MAX_HANGING_LENGTH);
        for (int k = 0; k < length; k++) {
            if (!isReplaceable(level, pos)) break;
            m_5974_(level, pos, vineState);
            pos.m_122173_(Direction.DOWN);
        }
    }

    private static boolean isReplaceable(WorldGenLevel level, BlockPos pos) {
        // Accepts a position whose state passes either the m_60795_ test or the f_278394_ tag.
        return level.m_7433_(pos, state -> state.m_60795_() || state.m_204336_(BlockTags.f_278394_));
    }

    private static boolean canRootOn(WorldGenLevel level, BlockPos pos) {
        // Ground counts as rootable when it matches any of these tags or either of the two listed
        // blocks.
        return level.m_7433_(pos, state -> state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_220834_)
                || state.m_204336_(BlockTags.f_198156_)
                || state.m_204336_(BlockTags.f_13061_));
    }
}
