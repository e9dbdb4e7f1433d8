/*
 * Implements a two-block-wide, facing-aware board whose halves are two states of one block, told
 * apart by PART. Placement puts LEFT where the player clicked and creates RIGHT one block to the
 * side via partner. From then on each half watches its partner through neighbour updates and
 * becomes air if the partner is gone or mismatched, so breaking either half takes the other. Only
 * LEFT halves are recorded in BountyBoards, and right-clicking either half opens the board menu.
 */
package com.allenia.goldswands.bounty;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A bounty board: a two-wide board. Right-click it to read and accept bounties. Breaking either
 * half removes both.
 */
public class BountyBoardBlock extends HorizontalDirectionalBlock {

    /** Which half of the two-wide board this block is (its partner sits one block over). */
    public enum Part implements StringRepresentable {
        LEFT, RIGHT;

        @Override
        public String m_7912_() {
            // These strings are the values the part property takes in block states.
            return this == LEFT ? "left" : "right";
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    /** Used when facing north/south (spans x 0..16). */
    private static final VoxelShape SHAPE_NS = Block.m_49796_(0.0, 0.0, 6.0, 16.0, 24.0, 10.0);
    /** Used when facing east/west (spans z 0..16). */
    private static final VoxelShape SHAPE_EW = Block.m_49796_(6.0, 0.0, 0.0, 10.0, 24.0, 16.0);

    public BountyBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to LEFT facing north; m_5573_ sets the facing toward the player on placement.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(PART, Part.LEFT));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{f_54117_, PART});
    }

    /** The other half of the board at the given state's position. */
    public static BlockPos partner(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        // For LEFT this is the same m_122428_ offset that m_5573_ checks for room; RIGHT steps
        // along m_122427_ to point back, so each half's partner is the other.
        return state.m_61143_(PART) == Part.LEFT
                ? pos.m_121945_(facing.m_122428_())
                : pos.m_121945_(facing.m_122427_());
    }

    /** Places the left half facing the player, if there is room for the right half. */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_(); // the player's facing, reversed = facing the player
        BlockPos right = ctx.m_8083_().m_121945_(facing.m_122428_());
        Level level = ctx.m_43725_();
        // Both checks look only at the right-hand spot, and failing either returns null, so
        // nothing is placed.
        if (!level.m_8055_(right).m_60629_(ctx) || !level.m_6857_().m_61937_(right)) {
            return null; // needs room for both halves
        }
        return this.m_49966_().m_61124_(f_54117_, facing).m_61124_(PART, Part.LEFT);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!level.m_5776_()) { // place the other half
            // The placed LEFT state is reused with only PART flipped, which gives the matching
            // facing that m_7417_ demands of a partner.
            level.m_7731_(partner(pos, state), state.m_61124_(PART, Part.RIGHT), 3);
        }
    }

    /** Places a two-wide board given its left half. */
    public static void placeBoard(ServerLevel level, BlockPos left, Direction facing, BlockState base) {
        // Writes both halves directly with flag 2 and checks nothing, so the caller must make sure
        // both spots may be overwritten; the board then registers through m_6807_ like a
        // player-placed one.
        BlockState leftState = base.m_61124_(f_54117_, facing).m_61124_(PART, Part.LEFT);
        level.m_7731_(left, leftState, 2);
        level.m_7731_(partner(left, leftState), leftState.m_61124_(PART, Part.RIGHT), 2);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        if (neighborPos.equals(partner(pos, state))) { // my other half vanished: follow it
            // A partner counts only if it is this block with the other PART and the same facing.
            // Air or anything else turns this half into air; e.g. removing the left half makes the
            // right half vanish on its update.
            boolean ok = neighbor.m_60713_(this) && neighbor.m_61143_(PART) != state.m_61143_(PART)
                    && neighbor.m_61143_(f_54117_) == state.m_61143_(f_54117_);
            if (!ok) {
                return Blocks.f_50016_.m_49966_();
            }
        }
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Only a RIGHT half breaks its partner explicitly; when a LEFT half is broken, the RIGHT
        // half follows it through m_7417_.
        if (!level.m_5776_() && state.m_61143_(PART) == Part.RIGHT) {
            BlockPos other = partner(pos, state);
            BlockState otherState = level.m_8055_(other);
            if (otherState.m_60713_(this)) {
                if (player.m_7500_()) { // creative: remove the other half without drops
                    level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
                    level.m_5898_(player, 2001, other, Block.m_49956_(otherState));
                } else {
                    level.m_46953_(other, true, player); // break the other half too
                }
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (player instanceof ServerPlayer sp) {
            BountyMenus.openBoard(sp, 0);
        }
        // openBoard runs only for a ServerPlayer, and m_19078_ picks the result from whether the
        // level is client side.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /** Registers the board's left half with its world's BountyBoards. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.m_6807_(state, level, pos, old, moving);
        // Registering only LEFT gives one BountyBoards entry per board, keyed by its left
        // position.
        if (level instanceof ServerLevel sl && state.m_61143_(PART) == Part.LEFT) {
            BountyBoards.get(sl).add(pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A change to another state of this block keeps the entry; it is removed only when a LEFT
        // half is replaced by something else.
        if (!newState.m_60713_(this) && level instanceof ServerLevel sl && state.m_61143_(PART) == Part.LEFT) {
            BountyBoards.get(sl).remove(pos);
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // North and south facings lie on the Z axis and use the shape that is thin in z; both
        // shapes are 24 pixels tall, reaching half a block above.
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false; // mobs don't path through it
    }
}
