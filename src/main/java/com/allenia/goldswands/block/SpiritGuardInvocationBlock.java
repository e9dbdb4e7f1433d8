/*
 * Unbreakable altar that spawns the Spirit Guard boss on top of itself when used on the server.
 * The boolean ACTIVE state records whether the first, free summon has happened. After that, each
 * summon must be paid for with a Soul-Wild Magic Wand or through
 * TransmutationWandItem.tryPayResummon. Every path first refuses while a living Spirit Guard is
 * nearby, and all successful summons share spawnBoss and award the same advancement.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Indestructible block that summons the Spirit Guard boss.
 *
 * <p>Interactions:
 * <ul>
 *   <li>While a Spirit Guard is alive nearby, clicks return PASS.</li>
 *   <li>First click with any item (or an empty hand) → {@link com.allenia.goldswands.entity.SpiritGuardEntity}
 *       spawns on top of the block and the block state flips to {@code active=true}.</li>
 *   <li>Once {@code active=true}, a Soul-Wild Magic Wand is consumed to
 *       re-summon the boss, or a transmutation wand can pay for it.</li>
 * </ul>
 */
public class SpiritGuardInvocationBlock extends Block {

    /**
     * Starts false, and the shown code only ever sets it to true, so the free summon happens once
     * per block.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public SpiritGuardInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                // Hardness -1 makes the block unbreakable.
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());
        // A freshly placed block starts with ACTIVE false, so it offers the free summon.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    /** No entity can destroy this block. */
    @Override
    public boolean canEntityDestroy(BlockState state, net.minecraft.world.level.BlockGetter world,
                                    BlockPos pos, net.minecraft.world.entity.Entity entity) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns SUCCESS at once; all checks and spawning happen only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // A living Spirit Guard nearby means a fight is in progress; the
        // click is ignored.
        net.minecraft.world.phys.AABB searchBox = net.minecraft.world.phys.AABB.m_165882_(net.minecraft.world.phys.Vec3.m_82512_(pos), 100, 100, 100);
        // The search box measures 100 on each axis, centred on the block. Only living Spirit
        // Guards count, so a dead one does not hold back a new summon.
        java.util.List<com.allenia.goldswands.entity.SpiritGuardEntity> nearby =
                level.m_6443_(com.allenia.goldswands.entity.SpiritGuardEntity.class, searchBox, LivingEntity::m_6084_);
        if (!nearby.isEmpty()) return InteractionResult.PASS;

        // First click with ANY item (including empty hand) → summon.
        boolean active = state.m_61143_(ACTIVE);
        if (!active) {
            // The state flips before spawning, so later clicks require payment even if this spawn
            // produces no boss.
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            com.allenia.goldswands.advancement.ModAdvancements.award(player, "stir_the_bones", "summoned");
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() == ModItems.SOUL_WILD_MAGIC_WAND.get()) {
            // Exactly one wand is taken from the held stack before the boss spawns.
            held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            spawnBoss(level, pos);
            com.allenia.goldswands.advancement.ModAdvancements.award(player, "stir_the_bones", "summoned");
            return InteractionResult.SUCCESS;
        }

        // A transmutation wand can pay for the re-summon.
        if (com.allenia.goldswands.items.TransmutationWandItem.tryPayResummon(player, hand)) {
            // Reached only when the held item is not the Soul-Wild wand, so holding that wand
            // always pays with the wand.
            spawnBoss(level, pos);
            com.allenia.goldswands.advancement.ModAdvancements.award(player, "stir_the_bones", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Otherwise play a thud so the player doesn't think they missed the
        // block, but don't consume anything.
        level.m_5594_(null, pos, SoundEvents.f_11738_,
                SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.PASS;
    }

    /** Shared spawn logic for first-summon and re-summon. */
    private static void spawnBoss(Level level, BlockPos pos) {
        // Needs a server level; if entity creation returns null, nothing spawns and no sound
        // plays.
        if (!(level instanceof ServerLevel serverLevel)) return;
        var boss = ModEntities.SPIRIT_GUARD.get().m_20615_(serverLevel);
        if (boss == null) return;
        // The boss stands on the block above, centred with +0.5 on X and Z: for pos (10, 64, -3)
        // it appears at (10.5, 65, -2.5).
        BlockPos spawnPos = pos.m_7494_();
        boss.m_7678_(spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5, 0f, 0f);
        // Spawn setup runs before the entity is added to the level, marked as a triggered spawn.
        boss.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos),
                MobSpawnType.TRIGGERED, null, null);
        serverLevel.m_7967_(boss);
        serverLevel.m_5594_(null, pos, SoundEvents.f_12404_,
                SoundSource.BLOCKS, 3.0F, 0.5F);
        serverLevel.m_5594_(null, pos, SoundEvents.f_12559_,
                SoundSource.BLOCKS, 2.0F, 0.5F);
    }
}
