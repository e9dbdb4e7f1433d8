/*
 * Source variant of soul lava, with the same overrides as the flowing one. Downward contact with
 * water or milk goes through the shared handler before the default Forge source spread. Water may
 * replace the source under the shared height rule, and the last hook plays only the fizz.
 */
package com.allenia.goldswands.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.ForgeFlowingFluid;

public class SoulLavaFluidSource extends ForgeFlowingFluid.Source {
    public SoulLavaFluidSource(ForgeFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluidState) {
        // Returning here on a handled contact keeps the default spread from placing fluid into a
        // tile that was just turned into stone or cheese.
        if (SoulLavaFluidBehavior.trySpreadDown(level, pos, blockState, direction)) return;
        super.m_6364_(level, pos, blockState, direction, fluidState);
    }

    @Override
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return SoulLavaFluidBehavior.canBeReplacedWith(state, level, pos, fluid);
    }

    @Override
    protected void m_7456_(LevelAccessor level, BlockPos pos, BlockState state) {
        SoulLavaFluidBehavior.fizz(level, pos);
    }
}
