/*
 * Lets a player wake a boss at this block by right-clicking it while holding sky flowers. On the
 * client only the held item is checked. On the server three checks run in order: the held item,
 * that no living Atlas Heartbloom is near, and that a survival player holds enough flowers. Each
 * failed check sends an overlay message and stops. When all pass, the flowers are taken and the
 * boss is created, finalized and added above the block facing the player, followed by particles
 * and two sounds.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.entity.AtlasHeartbloom;
import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Atlas heartbud. Right-click it with {@link #BLOOM_COST} sky flowers to
 * consume them and summon the Atlas Heartbloom boss.
 */
public class AtlasHeartbudBlock extends Block {
    /** Sky flowers consumed when the ritual fires. */
    public static final int BLOOM_COST = 8;

    public AtlasHeartbudBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6227_(BlockState s, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Only a stack of the sky flowers block's item counts as bloom fuel.
        boolean blooms = held.m_150930_(ModBlocks.SKY_FLOWERS.get().m_5456_());
        // The client gives SUCCESS when flowers are held and PASS otherwise; every other check
        // happens on the server only.
        if (level.m_5776_()) return blooms ? InteractionResult.SUCCESS : InteractionResult.PASS;

        if (!blooms) {
            // Without flowers the player gets a hint and the click is passed on rather than
            // consumed.
            player.m_5661_(Component.m_237115_("block.goldswands.atlas_heartbud.hint")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResult.PASS;
        }
        // One living bloom within 40 blocks at a time.
        if (!level.m_6443_(AtlasHeartbloom.class,
                new net.minecraft.world.phys.AABB(pos).m_82400_(40.0),
                e -> e.m_6084_()).isEmpty()) {
            // Reached when the search finds a bloom passing the filter inside the block's cube
            // grown by 40 blocks in every direction.
            player.m_5661_(Component.m_237115_("block.goldswands.atlas_heartbud.awake")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Creative players skip the flower cost.
        if (!player.m_150110_().f_35937_ && held.m_41613_() < BLOOM_COST) {
            // Example: a survival player holding 5 flowers is refused, with BLOOM_COST filled into
            // the message; a player holding 8 or more passes.
            player.m_5661_(Component.m_237110_("block.goldswands.atlas_heartbud.more", BLOOM_COST)
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // The flowers are removed before the entity is created, so they are still spent if
        // creation returns null just below.
        if (!player.m_150110_().f_35937_) held.m_41774_(BLOOM_COST);
        AtlasHeartbloom boss = ModEntities.ATLAS_HEARTBLOOM.get().m_20615_(level);
        if (boss == null) return InteractionResult.FAIL;
        // Centred on top of the block (x+0.5, y+1, z+0.5) with yaw turned 180 degrees from the
        // player's, so it faces the player, and zero pitch.
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5,
                player.m_146908_() + 180, 0);
        // Finalizes the spawn with the local difficulty at pos and the TRIGGERED reason before the
        // entity is added to the level.
        boss.m_6518_((net.minecraft.server.level.ServerLevel) level, level.m_6436_(pos),
                MobSpawnType.TRIGGERED, null, null);
        boss.m_21530_();   // never despawns
        level.m_7967_(boss);
        ((net.minecraft.server.level.ServerLevel) level).m_8767_(net.minecraft.core.particles.ParticleTypes.f_175833_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 2, pos.m_123343_() + 0.5, 200, 2, 2, 2, 0.0);
        // Follows a burst of 200 particles spread 2 blocks on each axis around y+2; the two
        // hostile-category sounds play at a low and a high pitch.
        level.m_5594_(null, pos, SoundEvents.f_144219_, SoundSource.HOSTILE, 3.0f, 0.4f);
        level.m_5594_(null, pos, SoundEvents.f_215781_, SoundSource.HOSTILE, 1.5f, 1.4f);
        return InteractionResult.CONSUME;
    }
}
