/*
 * Gates a boss altar on PsychoResearcherDeathSavedData, obtained through serverLevel.m_7654_(),
 * which must report that the Psycho Researcher has died before any other check runs. After that,
 * the use handler refuses while a living HellishResearcherEntity is in the box built with 100 on
 * each axis. It then walks the summon routes in a fixed order and awards the "stir_the_pit"
 * criterion on each success; spawnBoss places the boss on the block above. The held banner is
 * tested before a placed one and both before the wand, so a player holding a banner spends it and
 * any banner above stays.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.HellishResearcherEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.PsychoResearcherDeathSavedData;
import com.allenia.goldswands.items.TransmutationWandItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hellish Researcher summoning block. Only does anything after the Psycho
 * Researcher has died. The first right-click sets the {@link #ACTIVE}
 * blockstate and summons; an already-active block re-summons when the
 * player holds an Ominous Banner (not consumed in creative), when an
 * Ominous Banner stands directly above it (the banner is removed), or
 * when the transmutation wand pays for it.
 */
public class HellishResearcherInvocationBlock extends Block {

    /**
     * Never set back to false by this class.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public HellishResearcherInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());
        // Starts inactive, so the first qualifying use is free.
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
        // Returns SUCCESS unchecked when level.f_46443_ is set; the ServerLevel match is needed
        // because the saved data is read through serverLevel.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

        PsychoResearcherDeathSavedData deathData =
                PsychoResearcherDeathSavedData.get(serverLevel.m_7654_());
        // Checked first, so until the death is recorded every use fails with the red message and
        // changes neither ACTIVE, the player's items nor the world.
        if (!deathData.hasPsychoResearcherDied()) {
            player.m_213846_(Component.m_237113_("No spirits reside here.")
                    .m_130940_(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        AABB searchBox = AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100);
        List<HellishResearcherEntity> nearby = level.m_6443_(HellishResearcherEntity.class, searchBox,
                LivingEntity::m_6084_);
        // A live researcher nearby returns PASS before any branch, so no banner or wand payment is
        // taken.
        if (!nearby.isEmpty()) return InteractionResult.PASS;

        if (!state.m_61143_(ACTIVE)) {
            // The free summon: ACTIVE is stored as true before spawning, so the next use needs one
            // of the paid routes below.
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_pit", "summoned");
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21120_(hand);
        // The held stack must match Raid.m_37779_() under ItemStack.m_150942_, and the one-item
        // deduction is skipped when the player's f_35937_ ability flag is set.
        if (ItemStack.m_150942_(held, Raid.m_37779_())) {
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_11868_, SoundSource.BLOCKS, 1f, 0.8f);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_pit", "summoned");
            return InteractionResult.SUCCESS;
        }

        // An Ominous Banner placed directly above the block is used up instead.
        BlockPos above = pos.m_7494_();
        // A placed banner counts only if a banner block entity sits above and its m_7770_() name
        // is non-null and equals the name of Raid.m_37779_().
        if (level.m_7702_(above) instanceof BannerBlockEntity banner
                && banner.m_7770_() != null
                && Raid.m_37779_().m_41786_().equals(banner.m_7770_())) {
            // Removes the banner block above, so each placed banner pays for one summon.
            level.m_7471_(above, false);
            level.m_5594_(null, pos, SoundEvents.f_11868_, SoundSource.BLOCKS, 1f, 0.8f);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_pit", "summoned");
            return InteractionResult.SUCCESS;
        }
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_pit", "summoned");
            return InteractionResult.SUCCESS;
        }
        // No route paid: only a sound plays and nothing changes.
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1.2f);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(Level level, BlockPos blockPos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        HellishResearcherEntity boss = ModEntities.HELLISH_RESEARCHER.get().m_20615_(serverLevel);
        if (boss == null) return;
        BlockPos spawn = blockPos.m_7494_();
        // Centred on the block above: an altar at (0, 70, 5) puts the boss at (0.5, 71, 5.5).
        boss.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        boss.m_6518_(serverLevel,
                serverLevel.m_6436_(spawn),
                MobSpawnType.TRIGGERED, null, null);
        serverLevel.m_7967_(boss);
        serverLevel.m_5594_(null, blockPos, SoundEvents.f_11862_, SoundSource.BLOCKS, 2f, 0.5f);
    }
}
