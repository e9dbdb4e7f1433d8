package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.TransmutationWandItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The altar in the throne room of Dracosis's castles. The sign beside it asks for "the immovable":
 * a block no piston can push (obsidian, say) set on top of it, the one spot of the domain where
 * blocks may be placed. Using the altar then takes the offering and summons Dracosis on it; a
 * paid re-summon through the Transmutation Wand works too. Nothing happens while a living
 * Dracosis is near.
 */
public class DracosisInvocationBlock extends Block {

    public DracosisInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_()
                .m_60953_(s -> 7));
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /** Whether the block at {@code pos} counts as the immovable offering: one no piston can push. */
    public static boolean isOffering(Level level, BlockPos pos) {
        BlockState above = level.m_8055_(pos);
        return !above.m_60795_() && !PistonBaseBlock.m_60204_(above, level, pos, Direction.DOWN, false, Direction.DOWN);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;
        if (!server.m_6443_(DracosisBossEntity.class, AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100),
                Entity::m_6084_).isEmpty()) {
            return InteractionResult.PASS;
        }
        BlockPos offering = pos.m_7494_();
        if (isOffering(level, offering)) {
            level.m_7731_(offering, Blocks.f_50016_.m_49966_(), 3);
        } else if (!TransmutationWandItem.tryPayResummon(player, hand)) {
            level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1.2f);
            return InteractionResult.PASS;
        }
        summon(server, pos, player);
        ModAdvancements.award(player, "unleashing_great_evil", "summoned_dracosis");
        return InteractionResult.SUCCESS;
    }

    /** Dracosis rises on the altar, facing the one who called him. */
    public static void summon(ServerLevel level, BlockPos pos, Player caller) {
        DracosisBossEntity boss = ModEntities.DRACOSIS_BOSS.get().m_20615_(level);
        if (boss == null) return;
        BlockPos at = pos.m_7494_();
        float yaw = caller.m_146908_() + 180.0F;
        boss.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, yaw, 0.0F);
        boss.m_5616_(yaw);
        boss.m_5618_(yaw);
        boss.m_6518_(level, level.m_6436_(at), MobSpawnType.TRIGGERED, null, null);
        boss.m_21530_();
        level.m_7967_(boss);
        boss.m_6710_(caller);

        level.m_5594_(null, pos, SoundEvents.f_11894_, SoundSource.HOSTILE, 4f, 0.6f);
        level.m_8767_(ParticleTypes.f_123789_, at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5,
                200, 1.5, 2.0, 1.5, 0.2);
    }
}
