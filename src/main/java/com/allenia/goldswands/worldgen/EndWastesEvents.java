/*
 * Runtime handlers for the End dimension on the Forge event bus. Breaking end stone far from the
 * center can spawn Endermites aimed at the breaker. Crystals flagged unstable by CrystalHusk are
 * collected as they join a server level, and the level tick detonates them when a player comes
 * within 4 blocks. Players who pass the skip checks and stand on the scar's variant rim block
 * inside VOID_SCAR take damage every 20 ticks. The UNSTABLE set is the state shared between
 * onJoin, which fills it, and onLevelTick, which drains it.
 */
package com.allenia.goldswands.worldgen;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * End Wastes events: Endermites boiling out of broken End Stone outside the central island, unstable
 * Crystal Husks detonating when a player comes near, and damage for standing on a void scar's rim.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class EndWastesEvents {
    /**
     * Horizontal distance from x = 0, z = 0 below which breaking never spawns mites.
     */
    private static final double OUTER = 1000.0;

    private EndWastesEvents() {}

    /** Breaking End Stone in the wastes can wake a few Endermites (scare). */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only the one dimension, only end stone, and never when the breaker passes m_7500_.
        if (level.m_46472_() != Level.f_46430_ || !event.getState().m_60713_(Blocks.f_50259_) || event.getPlayer().m_7500_()) {
            return;
        }
        BlockPos pos = event.getPos();
        double dist = Math.hypot(pos.m_123341_(), pos.m_123343_());
        // For example, a block at (800, 600) has dist 1000, so it is not excluded and then faces a
        // 1-in-25 roll.
        if (dist < OUTER || level.f_46441_.m_188503_(25) != 0) {
            return;
        }
        // Spawns 2 to 4 mites. Any creation that returns null is skipped without a retry.
        int count = 2 + level.f_46441_.m_188503_(3);
        for (int i = 0; i < count; i++) {
            Endermite mite = EntityType.f_20567_.m_20615_(level);
            if (mite == null) {
                continue;
            }
            // Gaussian jitter times 0.6 spreads the mites around the block center, and each gets a
            // random yaw.
            mite.m_7678_(pos.m_123341_() + 0.5 + level.f_46441_.m_188583_() * 0.6, pos.m_123342_(),
                    pos.m_123343_() + 0.5 + level.f_46441_.m_188583_() * 0.6, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            mite.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            // Each mite starts targeting the player who broke the block.
            mite.m_6710_(event.getPlayer());
            level.m_7967_(mite);
        }
        // The particles and sound play once per triggered break, even if every mite creation
        // returned null.
        level.m_8767_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 30, 0.4, 0.4, 0.4, 0.3);
        level.m_5594_(null, pos, SoundEvents.f_11853_, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /** Unstable Crystal Husks - detonate when a player gets close. */
    private static final Set<EndCrystal> UNSTABLE = Collections.newSetFromMap(new WeakHashMap<>());

    /** Catch the unstable husks as they join a server level (flagged by the CrystalHusk feature). */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only levels whose m_5776_ is false are handled. The set is weakly keyed, so unloaded
        // crystals that get collected drop out on their own. A crystal reloaded later is added
        // again because its flag is saved in persistent data.
        if (event.getEntity() instanceof EndCrystal crystal && !event.getLevel().m_5776_()
                && crystal.getPersistentData().m_128471_(EndTerrainFeatures.CrystalHusk.UNSTABLE_TAG)) {
            UNSTABLE.add(crystal);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level after the tick, and only for server levels in the End dimension.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46430_) {
            return;
        }
        long now = level.m_46467_();

        // Crystal Husks: an unstable shell erupts in a small blast when a player nears.
        if (now % 10L == 0L && !UNSTABLE.isEmpty()) {
            // Iterates a copy because entries are removed inside the loop; removing from the set
            // while iterating it directly would throw ConcurrentModificationException.
            for (EndCrystal crystal : List.copyOf(UNSTABLE)) {
                // Removed crystals leave the set. Crystals in another level are kept, since
                // UNSTABLE is shared and that level's own tick handles them.
                if (crystal.m_213877_() || crystal.m_9236_() != level) {
                    if (crystal.m_213877_()) {
                        UNSTABLE.remove(crystal);
                    }
                    continue;
                }
                if (level.m_45930_(crystal, 4.0) != null) {
                    UNSTABLE.remove(crystal);
                    // The crystal leaves the set before it is discarded, so it cannot blow up
                    // twice. The strength-2.5 blast uses ExplosionInteraction.NONE, so no blocks
                    // are destroyed. Checks run every 10 ticks, so a blast can lag the approach by
                    // up to 9 ticks.
                    crystal.m_146870_();
                    level.m_254849_(null, crystal.m_20185_(), crystal.m_20186_(), crystal.m_20189_(), 2.5F, Level.ExplosionInteraction.NONE);
                }
            }
        }
        // Rim damage is checked only every 20 ticks.
        if (now % 20L != 0L) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_7500_()) {
                continue;
            }
            // Only when standing on the scar's variant rim block inside the void-scar biome.
            BlockPos below = player.m_20097_();
            // Tests the block at the position returned by m_20097_, under the player.
            boolean onVoidBlock = level.m_8055_(below).m_60713_(Blocks.f_50723_);
            if (!onVoidBlock || !level.m_204166_(below).m_203565_(ModBiomes.VOID_SCAR)) {
                continue;
            }
            // Deals 2.0 damage per check while both conditions hold.
            player.m_6469_(player.m_269291_().m_269341_(), 2.0F);
        }
    }
}
