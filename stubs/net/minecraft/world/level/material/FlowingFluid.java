// Stand-in for Minecraft's FlowingFluid: a fluid with source and flowing forms (level and falling properties); spreading is not simulated.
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

    /** Places the fluid's block; only reached when something asks a fluid to spread (nothing in the stand-in does on its own). */
    protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState state, Direction dir, FluidState fluid) {
        if (!state.m_60795_()) m_7456_(level, pos, state);
        level.m_7731_(pos, fluid.m_76188_(), 3);
    }
}
