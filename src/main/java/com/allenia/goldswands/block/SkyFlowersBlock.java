/*
 * Defines a waterloggable multiface block with a boolean SHEARED state. Random ticks drive slow
 * spreading through a single spreader instance until shears set SHEARED, after which ticks stop.
 * Placement and neighbour updates keep the WATERLOGGED flag and its fluid in step with the water
 * at the block's position.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.MultifaceSpreader;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.Nullable;

/**
 * Sky Flowers: a waterloggable {@link MultifaceBlock} that spreads slowly on random ticks until it is
 * shorn with shears.
 */
public class SkyFlowersBlock extends MultifaceBlock implements SimpleWaterloggedBlock {

    /**
     * Starts false in the default state and is only ever set to true by the shears interaction, so
     * cropping cannot be undone here.
     */
    public static final BooleanProperty SHEARED = BooleanProperty.m_61465_("sheared");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /** Spreads only on a sparse tick (one in this many), so growth is slow. */
    private static final int SPREAD_CHANCE_DENOMINATOR = 6;

    /**
     * One spreader per block instance, built around this block; it is both returned by m_213612_
     * and used directly by the tick.
     */
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public SkyFlowersBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both added flags default to false, so a freshly placed or generated block is dry and
        // able to grow.
        this.m_49959_(this.m_49966_().m_61124_(SHEARED, false).m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // The parent's properties are added first; without registering these two, the state could
        // not carry SHEARED or WATERLOGGED and every m_61124_ call on them would fail.
        builder.m_61104_(SHEARED, WATERLOGGED);
    }

    // -- growth ----------------------------------------------------------------------------------------

    @Override
    public MultifaceSpreader m_213612_() {
        return this.spreader;
    }

    /** Receives random ticks only while unsheared, so a cropped block no longer spreads. */
    @Override
    public boolean m_6724_(BlockState state) {
        // A sheared state returns false here, which stops further random ticks once cropping has
        // happened.
        return !state.m_61143_(SHEARED);
    }

    /** Spreads on roughly one random tick in {@link #SPREAD_CHANCE_DENOMINATOR}, and never once sheared. */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Repeats the SHEARED check so a tick that still arrives for a sheared state does nothing.
        if (state.m_61143_(SHEARED)) return;
        // Proceeds only when the draw is 0; with a bound of 6 that is one value in six, so about
        // one tick in six spreads.
        if (random.m_188503_(SPREAD_CHANCE_DENOMINATOR) != 0) return;
        this.spreader.m_221619_(state, level, pos, random);
    }

    // -- cropping --------------------------------------------------------------------------------------

    /**
     * Crop with shears: marks the block sheared, plays the shearing sound and damages the shears.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // State change, sound and tool damage happen on the server only.
        if (!state.m_61143_(SHEARED) && held.canPerformAction(ToolActions.SHEARS_CARVE)) {
            // The client returns early without changing anything, so the state change happens
            // once, on the server.
            if (!level.m_5776_()) {
                // Only SHEARED changes; the faces and WATERLOGGED keep their current values.
                level.m_7731_(pos, state.m_61124_(SHEARED, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_12344_, SoundSource.BLOCKS, 1.0F, 1.0F);
                // Costs one point of durability; the lambda runs against the holder with the hand
                // used.
                held.m_41622_(1, player, holder -> holder.m_21190_(hand));
            }
            // Both sides take this branch, so the client does not fall through to the parent's
            // interaction.
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // Reached when the block is already sheared or the held item cannot carve with shears.
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    // -- placement & waterlogging ----------------------------------------------------------------------

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = super.m_5573_(context);
        // A null from the parent means no valid placement, so it is passed on unchanged.
        if (state == null) return null;
        // True only when the fluid type at the target position equals this Fluids constant, so
        // other fluids leave the block dry.
        boolean water = context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_;
        return state.m_61124_(WATERLOGGED, water);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos sourcePos) {
        if (state.m_61143_(WATERLOGGED)) {
            // Schedules a tick for the contained fluid after that fluid's own delay, so the water
            // keeps reacting to neighbour changes.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighbor, level, pos, sourcePos);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // The waterlogged branch reports a fluid state built with false; the dry branch defers to
        // the parent.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Only a dry block returns true here.
        return !state.m_61143_(WATERLOGGED);
    }
}
