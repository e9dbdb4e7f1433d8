/*
 * Holds the behaviour shared by the still and flowing soul lava fluids. Both delegate their
 * spread, replacement and fizz hooks here, so the two variants cannot drift apart.
 */
package com.allenia.goldswands.fluid;

import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.event.ForgeEventFactory;

/** Shared behavior for the soul-lava still and flowing fluids. */
final class SoulLavaFluidBehavior {

    private SoulLavaFluidBehavior() {}

    /**
     * Handles soul lava spreading down into water (stone) or milk (cheese); the
     * contact fizzes. Returns whether the spread was handled here.
     */
    static boolean trySpreadDown(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction) {
        // pos and blockState describe the tile being spread into. Only downward spread is handled
        // here; every other direction falls back to the default.
        if (direction != Direction.DOWN) return false;

        BlockState result;
        FluidState neighborFluid = level.m_6425_(pos);
        if (neighborFluid.m_205070_(FluidTags.f_13131_)) {
            result = Blocks.f_50069_.m_49966_(); // lava flowing down into water -> stone
        } else if (ModFluids.isMilk(neighborFluid)) {
            result = ModBlocks.CHEESE.get().m_49966_();
        } else {
            return false; // the default spreading handles the other contacts
        }

        // The block is placed only when the target is a liquid block, and the Forge fluid-place
        // event may swap the result first. The fizz and the true return happen either way, so the
        // default spread is skipped even when nothing is placed.
        if (blockState.m_60734_() instanceof LiquidBlock) {
            level.m_7731_(pos, ForgeEventFactory.fireFluidPlaceBlockEvent(level, pos, pos, result), 3);
        }
        fizz(level, pos);
        return true;
    }

    /** Water may replace a soul-lava tile that is at least 4/9 high. */
    static boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid) {
        // 0.44444445 is 4/9, so water may replace a tile whose height is 4/9 or more. The
        // direction argument is not consulted.
        return state.m_76155_(level, pos) >= 0.44444445F && fluid.m_205067_(FluidTags.f_13131_);
    }

    static void fizz(LevelAccessor level, BlockPos pos) {
        level.m_46796_(1501, pos, 0);
    }
}
