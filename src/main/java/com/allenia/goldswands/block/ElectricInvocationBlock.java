/*
 * Boss altar for the Ancient Electric Fae. It uses the same flow as the earth plate: a server-side
 * click first checks for a living Fae within 50 blocks, then uses the one free activation. After
 * that, a re-summon needs a held Lightning Wild Magic Wand or a payment through
 * TransmutationWandItem.tryPayResummon. Each successful path spawns the boss above the plate and
 * awards the stir_the_storm criterion.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.AncientElectricFaeEntity;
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

public class ElectricInvocationBlock extends Block {

    /** True once a player has clicked to summon; plate stays solid either way. */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public ElectricInvocationBlock() {
        // Hardness -1 keeps the plate from being mined, and the high resistance keeps explosions
        // from removing it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());
        // The default state is inactive, which makes the first summon free.
        m_49959_(f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter world,
                                    BlockPos pos, Entity entity) {
        // No entity may break the plate.
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level,
                                                  BlockPos pos, Player player,
                                                  InteractionHand hand,
                                                  BlockHitResult hit) {
        // The client side just reports success without touching any state.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The search box measures 100 blocks across around the block centre, so it reaches 50
        // blocks each way.
        AABB searchBox = AABB.m_165882_(Vec3.m_82512_(pos), 100, 100, 100);
        List<AncientElectricFaeEntity> nearbyFaes = level.m_6443_(AncientElectricFaeEntity.class, searchBox, LivingEntity::m_6084_);

        if (!nearbyFaes.isEmpty()) {
            return InteractionResult.PASS; // Another boss is already active
        }

        // ACTIVE is only ever set to true, so this free summon can happen once per plate.
        if (!state.m_61143_(ACTIVE)) {
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_storm", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Re-summon while no Fae is alive nearby:
        //   (a) hold a Lightning Wild Magic Wand (consumed on success), or
        //   (b) pay through TransmutationWandItem.tryPayResummon.
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() == ModItems.LIGHTNING_WILD_MAGIC_WAND.get()) {
            // One wand is taken from the stack in the clicking hand.
            held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_storm", "summoned");
            return InteractionResult.SUCCESS;
        }
        // Payment is tried only when no Lightning wand is held.
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_storm", "summoned");
            return InteractionResult.SUCCESS;
        }

        // The failure sound plays and PASS is returned when no summon path applied.
        level.m_5594_(null, pos, SoundEvents.f_11738_,
                SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(Level level, BlockPos bpos) {
        // Nothing spawns outside a server level.
        if (!(level instanceof ServerLevel serverLevel)) return;

        AncientElectricFaeEntity boss = ModEntities.ANCIENT_ELECTRIC_FAE.get().m_20615_(serverLevel);
        // A null entity from the entity type ends the spawn quietly.
        if (boss == null) return;

        // The boss is placed one block above the plate, centred on x and z.
        BlockPos spawnPos = bpos.m_7494_();
        boss.m_7678_(
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5,
                0.0F, 0.0F
        );
        // Spawn setup uses the local difficulty at the spawn position, the TRIGGERED spawn type
        // and no extra data.
        boss.m_6518_(
                serverLevel,
                serverLevel.m_6436_(spawnPos),
                MobSpawnType.TRIGGERED,
                null, null
        );

        serverLevel.m_7967_(boss);

        // The sound plays at the plate position, at double volume and low pitch.
        serverLevel.m_5594_(null, bpos, SoundEvents.f_11862_, SoundSource.BLOCKS, 2.0F, 0.5F);
    }
}
