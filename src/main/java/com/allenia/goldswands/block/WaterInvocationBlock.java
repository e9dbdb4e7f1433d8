/*
 * Defines an unbreakable altar that summons an EldritchWaterGuardian above itself on the server
 * and awards the stir_the_depths criterion to the clicking player. A use is refused while a living
 * guardian is within the 100-block box around the altar. The first use sets ACTIVE and summons for
 * free. After that, the player must spend a Water Wild Magic Wand held in the hand or pay through
 * the Transmutation Wand, in that order. There is no saved-data gate here.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.EldritchWaterGuardian;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.TransmutationWandItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

public class WaterInvocationBlock extends Block {

    /**
     * False until the first summon; once true, summons require a wand.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public WaterInvocationBlock() {
        // A strength of -1 prevents mining, and the resistance resists explosions;
        // canEntityDestroy refuses all entities.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());

        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, false));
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
        // The client only reports success; the server does the work.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        AABB box = AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100);
        // The box is centred on the block with 50 blocks each way; only living guardians count.
        List<EldritchWaterGuardian> nearby = level.m_6443_(EldritchWaterGuardian.class, box, LivingEntity::m_6084_);
        if (!nearby.isEmpty()) return InteractionResult.PASS;

        if (!state.m_61143_(ACTIVE)) {
            // Flag 3 updates clients and neighbours. spawnBoss does its own ServerLevel check, so
            // the state and award happen here either way.
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            // Every successful summon path awards the same criterion to the clicking player.
            ModAdvancements.award(player, "stir_the_depths", "summoned");
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21120_(hand);
        // Needs an exact item match. One wand is taken with no creative-mode check, and a sound
        // plays before the boss appears.
        if (held.m_41720_() == ModItems.WATER_WILD_MAGIC_WAND.get()) {
            held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_depths", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Transmutation Wand can pay for the resummon; checked after the
        // Water Wild Magic Wand case so that one takes precedence.
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_depths", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Plays a refusal sound and passes when no payment applies.
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;

        EldritchWaterGuardian boss = ModEntities.ELDRITCH_WATER_GUARDIAN.get().m_20615_(server);
        // If creation returns null, nothing spawns and no sound plays.
        if (boss == null) return;

        BlockPos spawnPos = pos.m_7494_();
        // Centred on the block above, with yaw and pitch of 0.
        boss.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);

        // Initialised as a triggered spawn with no group data or tag.
        boss.m_6518_(server, server.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        server.m_7967_(boss);

        server.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 2.0F, 0.5F);
    }
}
