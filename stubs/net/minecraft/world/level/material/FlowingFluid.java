// Stand-in for Minecraft's FlowingFluid: a fluid with source and flowing forms (level and falling properties); its tick spreads it straight down only (a falling column into air, replaceable blocks or a fluid that lets it in), no sideways flow and no drying up.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BlockStateProperties.f_61434_;
    public static final IntegerProperty f_75948_ = BlockStateProperties.f_61420_;
    public static final BooleanProperty FALLING = f_75947_;
    public static final IntegerProperty LEVEL = f_75948_;

    @Override protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) { builder.m_61104_(f_75947_); }

    public abstract Fluid m_5613_();
    public abstract Fluid m_5615_();
    protected abstract boolean m_6760_(Level level);
    protected abstract void m_7456_(LevelAccessor level, BlockPos pos, BlockState state);
    protected abstract int m_6719_(LevelReader level);
    protected abstract int m_6713_(LevelReader level);

    public FluidState m_75953_(int amount, boolean falling) { return m_5613_().m_76145_().m_61124_(f_75948_, amount).m_61124_(f_75947_, falling); }
    public FluidState m_76068_(boolean falling) { return m_5615_().m_76145_().m_61124_(f_75947_, falling); }
    public Fluid getFlowing() { return m_5613_(); }
    public Fluid getSource() { return m_5615_(); }
    public FluidState getSource(boolean falling) { return m_76068_(falling); }
    public FluidState getFlowing(int amount, boolean falling) { return m_75953_(amount, falling); }

    /** The fluid's tick: it falls into the spot below when it may, as a falling flowing fluid (sideways spreading is not done). */
    @Override protected void m_6292_(Level level, BlockPos pos, FluidState state) {
        if (state.m_76178_()) return;
        BlockPos below = pos.m_7495_();
        if (level.m_151570_(below)) return;
        BlockState belowState = level.m_8055_(below);
        FluidState belowFluid = belowState.m_60819_();
        if (belowFluid.m_76152_().m_6212_(this)) return;
        boolean open = belowFluid.m_76178_() ? belowState.m_247087_() && !(belowState.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock)
                : belowFluid.m_76158_(level, below, this, Direction.DOWN);
        if (open) m_6364_(level, below, belowState, Direction.DOWN, m_75953_(8, true));
    }

    /** Places the fluid's block where it spreads, breaking what was there. */
    protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState state, Direction dir, FluidState fluid) {
        if (!state.m_60795_()) m_7456_(level, pos, state);
        level.m_7731_(pos, fluid.m_76188_(), 3);
    }
}
