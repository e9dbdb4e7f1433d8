/*
 * Handles use of an unbreakable, light-emitting altar that summons the Frostmaw boss. The use
 * handler refuses while any living FrostmawBoss lies in a box built with 300 on each axis around
 * the block. It spends the free first summon by setting ACTIVE, and afterwards summons only when
 * TransmutationWandItem.tryPayResummon succeeds. summon is public and static, takes a ServerLevel,
 * places the boss twenty blocks above the altar, starts it in EnderDragonPhase.f_31377_ and plays
 * the arrival effects.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.dragons.FrostmawBoss;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.TransmutationWandItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Invocation block for the Frostmaw summon.
 */
public class FrostmawInvocationBlock extends Block {

    /**
     * False until the first summon, and only ever changed to true by the use handler.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public FrostmawInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283828_)
                .m_60918_(SoundType.f_56744_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_()
                .m_60953_(s -> 7));
        m_49959_(f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter world, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                      Player player, InteractionHand hand, BlockHitResult hit) {
        // Returns SUCCESS with no effect when level.f_46443_ is set; the ServerLevel match that
        // follows supplies the server that summon needs.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;

        // A Frostmaw anywhere in this box that passes m_6084_ blocks every branch below, the paid
        // one included, three times the 100 used by the other invocation blocks.
        if (!server.m_6443_(FrostmawBoss.class,
                AABB.m_165882_(Vec3.m_82512_(pos), 300, 300, 300),
                Entity::m_6084_).isEmpty()) {
            return InteractionResult.PASS;
        }

        // No item or payment is checked on the first use; the state is stored as ACTIVE before
        // summoning, so the next use needs tryPayResummon.
        if (!state.m_61143_(ACTIVE)) {
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            summon(server, pos);
            return InteractionResult.SUCCESS;
        }
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            summon(server, pos);
            return InteractionResult.SUCCESS;
        }
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1.2f);
        return InteractionResult.PASS;
    }

    public static void summon(ServerLevel level, BlockPos pos) {
        FrostmawBoss boss = ModEntities.FROSTMAW.get().m_20615_(level);
        // A null from the entity type's factory ends the summon silently, with no sounds or
        // particles.
        if (boss == null) return;
        // Twenty blocks above the altar and centred on it, with a yaw of level.f_46441_'s
        // m_188501_() times 360 and a pitch of 0.
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 20, pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360, 0);
        boss.m_287266_(pos);
        level.m_7967_(boss);
        // The phase is set only after m_7967_ has added the boss to the level.
        boss.m_31157_().m_31416_(EnderDragonPhase.f_31377_);

        // Summon sounds and particle burst.
        level.m_5594_(null, pos, SoundEvents.f_11894_,
                SoundSource.HOSTILE, 6f, 0.7f);
        level.m_5594_(null, pos, SoundEvents.f_11983_,
                SoundSource.HOSTILE, 4f, 0.5f);
        // 300 particles spread by 4, 6 and 4 on x, y and z around a point two blocks above the
        // altar's centre, with speed 0.2.
        level.m_8767_(ParticleTypes.f_175821_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 2, pos.m_123343_() + 0.5,
                300, 4, 6, 4, 0.2);
    }
}
