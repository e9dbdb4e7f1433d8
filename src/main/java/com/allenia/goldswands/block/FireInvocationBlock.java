/*
 * Handles use of an unbreakable altar that summons a Wildfire boss, with a boolean ACTIVE state
 * recording whether the free first summon has been spent. The use handler refuses while a living
 * Wildfire is inside the search box. Otherwise it tries three routes in a fixed order: the free
 * first summon, spending a held fire wild magic wand, and a payment through
 * TransmutationWandItem.tryPayResummon. Each success calls spawnBoss and awards the
 * "stir_the_flame" criterion. ACTIVE is only ever set to true here, so after the first summon
 * every later one must be paid for.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.WildfireEntity;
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

/**
 * Invocation block that summons the Wildfire.
 */
public class FireInvocationBlock extends Block {

    /**
     * Flag kept in every block state of this block; false means the next use summons for free.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public FireInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F) // unbreakable
                .m_222994_());
        // The default state has ACTIVE false, so a freshly placed altar starts with its free
        // summon available.
        m_49959_(f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE must be registered in the state definition, or the constructor's default state
        // and the use handler could not set a value for it.
        builder.m_61104_(ACTIVE);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter world, BlockPos pos, Entity entity) {
        // Refuses destruction by every entity, matching the unbreakable strength so mobs cannot
        // remove the altar.
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                      Player player, InteractionHand hand, BlockHitResult hit) {
        // When level.f_46443_ is set, the method reports SUCCESS without any check, so the summon
        // logic runs only where it is false.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Single-summon rule: do nothing while a living Wildfire is already nearby.
        AABB searchBox = AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100);
        List<WildfireEntity> nearby = level.m_6443_(WildfireEntity.class, searchBox, LivingEntity::m_6084_);
        if (!nearby.isEmpty()) {
            return InteractionResult.PASS;
        }

        // First use: the block is rewritten with ACTIVE true before spawning, so any later use
        // falls through to the paid branches below.
        if (state.m_61143_(ACTIVE) == false) {
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_flame", "summoned");
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21120_(hand);
        // Checked before tryPayResummon, so a held fire wild magic wand is what gets spent, one
        // item from the stack, and the other payment is never attempted.
        if (held.m_41720_() == ModItems.FIRE_WILD_MAGIC_WAND.get()) {
            held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12018_, SoundSource.PLAYERS, 1f, 1f);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_flame", "summoned");
            return InteractionResult.SUCCESS;
        }
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_flame", "summoned");
            return InteractionResult.SUCCESS;
        }
        // No route paid: only a sound plays and nothing in the world changes.
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1.2f);
        return InteractionResult.PASS;
    }

    /**
     * Spawns nothing when the level is not a ServerLevel or when the entity type's factory returns
     * null.
     */
    private static void spawnBoss(Level level, BlockPos blockPos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        WildfireEntity boss = ModEntities.WILDFIRE.get().m_20615_(serverLevel);
        if (boss == null) return;
        BlockPos spawn = blockPos.m_7494_();
        // Centres the boss on the block above: an altar at (10, 64, -3) puts it at (10.5, 65,
        // -2.5), with yaw and pitch both 0.
        boss.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        // The boss is initialised with MobSpawnType.TRIGGERED and the local difficulty at its
        // spawn position before m_7967_ adds it to the world.
        boss.m_6518_(serverLevel,
                serverLevel.m_6436_(spawn),
                MobSpawnType.TRIGGERED, null, null);
        serverLevel.m_7967_(boss);
        serverLevel.m_5594_(null, blockPos, SoundEvents.f_11862_, SoundSource.BLOCKS, 2f, 0.5f);
    }
}
