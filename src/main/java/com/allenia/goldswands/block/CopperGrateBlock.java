/*
 * Gives the grate a waterlogged property that is false by default. Placement sets it from the
 * fluid at the target spot. The fluid the block reports, its skylight behaviour and its
 * neighbour-update fluid ticks all follow that property.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;

import org.jetbrains.annotations.Nullable;

/**
 * A copper grate: waterloggable, lets skylight through unless waterlogged,
 * and is never treated as pathfindable.
 */
public class CopperGrateBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public CopperGrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is not waterlogged, so a grate set without placement context holds no
        // fluid.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be registered here before any state can set it; setting WATERLOGGED on
        // a state without it would fail.
        builder.m_61104_(WATERLOGGED);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        // Waterlogged only when the fluid type at the placement position is exactly the fluid this
        // block later reports as its own; any other fluid type leaves it dry.
        boolean water = context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_;
        return this.m_49966_().m_61124_(WATERLOGGED, water);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // While waterlogged, each neighbour update schedules a tick of that fluid at its own
        // delay, so the water keeps spreading around the grate.
        if (state.m_61143_(WATERLOGGED)) {
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // When waterlogged, reports a non-falling source of that fluid; otherwise it defers to the
        // default fluid state.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    /** Lets skylight through unless waterlogged. */
    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_61143_(WATERLOGGED);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }
}
