/*
 * Boss altar block for the Disturbed Earth Fae. The first server-side right-click flips ACTIVE on
 * and spawns the boss one block above the plate. Later clicks re-summon only while no living Fae
 * is within 50 blocks on each axis. They need either an Earth Wild Magic Wand in the clicking
 * hand, which is used up, or a payment that TransmutationWandItem.tryPayResummon accepts. Every
 * successful summon awards the same advancement criterion, and a failed attempt plays a sound and
 * passes.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.DisturbedEarthFae;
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

/**
 * Earth Invocation Plate — an unbreakable block that entities cannot destroy.
 * The first right-click activates it and spawns the Disturbed Earth Fae one block
 * above the plate. Once no Fae is alive nearby, the boss can be summoned again
 * with an Earth Wild Magic Wand or a paid re-summon.
 */
public class EarthInvocationBlock extends Block {

    /** True once a player has clicked to summon; plate stays solid either way. */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public EarthInvocationBlock() {
        // A hardness of -1 makes the plate unbreakable by mining, and the huge resistance value
        // stops explosions from removing it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());
        // New plates start inactive, so the first click takes the free summon branch.
        m_49959_(f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter world,
                                    BlockPos pos, Entity entity) {
        // Stops mobs and other entities from breaking the plate by their own block-breaking.
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level,
                                                  BlockPos pos, Player player,
                                                  InteractionHand hand,
                                                  BlockHitResult hit) {
        // The client only reports success. The entity search, state change and spawn all happen on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The box is 100 blocks on each side around the block centre, so it reaches 50 blocks in
        // every direction.
        AABB searchBox = AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100);
        List<DisturbedEarthFae> nearbyFaes = level.m_6443_(DisturbedEarthFae.class, searchBox, LivingEntity::m_6084_);

        // Any living Fae in range blocks every summon path, including the first activation.
        if (!nearbyFaes.isEmpty()) {
            return InteractionResult.PASS;
        }

        // The first activation is free, and the ACTIVE flag is never set back to false here, so
        // this branch runs at most once per plate.
        if (!state.m_61143_(ACTIVE)) {
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_earth", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Re-summon while no Fae is alive nearby:
        //   (a) hold an Earth Wild Magic Wand (consumed on success), or
        //   (b) pay through TransmutationWandItem.tryPayResummon.
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() == ModItems.EARTH_WILD_MAGIC_WAND.get()) {
            // Exactly one wand is used up from the held stack.
            held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_earth", "summoned");
            return InteractionResult.SUCCESS;
        }
        // This is checked only when the held item is not the wand, so a held wand is always spent
        // before any payment is tried.
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_earth", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Reached when neither a wand nor a payment was offered. PASS lets other interactions
        // handle the click.
        level.m_5594_(null, pos, SoundEvents.f_11738_,
                SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(Level level, BlockPos bpos) {
        // Spawning needs a server level. Any other level returns without spawning.
        if (!(level instanceof ServerLevel serverLevel)) return;

        DisturbedEarthFae boss = ModEntities.DISTURBED_EARTH_FAE.get().m_20615_(serverLevel);
        // A failed entity creation skips the spawn without an error.
        if (boss == null) return;

        BlockPos spawnPos = bpos.m_7494_(); // one block above the plate
        boss.m_7678_(
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5,
                0.0F, 0.0F
        );
        // The spawn setup uses the local difficulty at the spawn position and the TRIGGERED spawn
        // type, with no extra spawn data or tag.
        boss.m_6518_(
                serverLevel,
                serverLevel.m_6436_(spawnPos),
                MobSpawnType.TRIGGERED,
                null, null
        );

        serverLevel.m_7967_(boss);

        // The deep summon sound plays at the plate, not at the boss.
        serverLevel.m_5594_(null, bpos, SoundEvents.f_11862_, SoundSource.BLOCKS, 2.0F, 0.5F);
    }
}
