package com.allenia.goldswands.block;

import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Mana Slot Machine. Using it costs {@link SlotMachineRewards#MANA_COST} mana and spins the
 * three reels of its {@link ManaSlotMachineBlockEntity}; the result is rolled at once and paid
 * out by {@link ManaSlotMachinePayouts} in front of the machine when the last reel stops.
 */
public class ManaSlotMachineBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public ManaSlotMachineBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 6.0F).m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /** The front of the machine faces the player who placed it. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ManaSlotMachineBlockEntity(pos, state);
    }

    /** Where prizes drop: just in front of the machine's face, at mid height. */
    public static Vec3 payoutPos(BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(FACING) ? state.m_61143_(FACING) : Direction.NORTH;
        return Vec3.m_82512_(pos).m_82520_(facing.m_122429_() * 0.75, 0.0, facing.m_122431_() * 0.75);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel server)
                || !(level.m_7702_(pos) instanceof ManaSlotMachineBlockEntity machine)) {
            return InteractionResult.PASS;
        }
        long now = level.m_46467_();
        // One roll at a time: the reels must stop before the next spin.
        if (machine.isRolling(now)) return InteractionResult.CONSUME;
        if (ManaEvents.getMana(player) < SlotMachineRewards.MANA_COST) {
            player.m_5661_(Component.m_237113_("§cNot enough mana!"), true);
            return InteractionResult.CONSUME;
        }
        ManaEvents.drainMana(player, SlotMachineRewards.MANA_COST);

        RandomSource random = level.f_46441_;
        SlotMachineRewards.Symbol first = SlotMachineRewards.rollFirst(random);
        SlotMachineRewards.Symbol second = SlotMachineRewards.rollNext(random, first, false);
        boolean twoAgree = first.matchKey().equals(second.matchKey());
        SlotMachineRewards.Symbol third = SlotMachineRewards.rollNext(random, twoAgree ? second : null, true);
        SlotMachineRewards.Result result = SlotMachineRewards.resolve(first, second, third, random);

        machine.startRoll(now, first.display(), second.display(), third.display());
        ManaSlotMachinePayouts.schedule(server, pos, player,
                now + ManaSlotMachineBlockEntity.REEL_STOP_TICKS[2], result);
        level.m_5594_(null, pos, SoundEvents.f_12215_.m_203334_(), SoundSource.BLOCKS, 0.8F, 1.4F);
        return InteractionResult.SUCCESS;
    }
}
