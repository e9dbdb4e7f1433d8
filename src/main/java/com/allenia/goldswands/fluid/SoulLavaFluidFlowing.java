/*
 * Flowing variant of soul lava. Spreading first tries the shared handling for flowing down into
 * water or milk, and only then the default Forge flowing spread. Water replacement uses the shared
 * 4/9 height rule, and the last overridden hook only plays the shared fizz.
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

public class SoulLavaFluidFlowing extends ForgeFlowingFluid.Flowing {
    public SoulLavaFluidFlowing(ForgeFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluidState) {
        // A true result means the contact was handled, possibly without placing a block, so the
        // default spread must not run as well.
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
