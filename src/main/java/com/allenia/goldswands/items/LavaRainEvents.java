/*
 * Keeps a timed Lava Rain effect running by storing its absolute end tick in the player's
 * persisted NBT and checking that tick at the end of every server tick. Each active tick gives the
 * caster brief fire resistance, sends falling particles and ignites every other living entity in a
 * box around them. Every tenth tick it also passes the area to CandleIgnition and sets fire on a
 * 9x9 layer of blocks at foot level. When game time reaches the end tick, the tag is removed and
 * the effect stops.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lava Rain tick driver. While the active flag is set: every tick the caster
 * gets fire resistance, falling lava particles spawn around them and all
 * non-caster entities in radius are set on fire for 8s; every 10 ticks nearby
 * candles are lit and fire is placed on top of every non-air block in a
 * 4-block square around the caster.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class LavaRainEvents {
    private static final String ACTIVE_END_TAG = "GoldswandsLavaRainActiveEnd";
    /**
     * Base length of 300 ticks (15 seconds), passed through CursedSteelState.scaleDuration when
     * starting.
     */
    private static final int DURATION_TICKS = 20*15;
    private static final int RADIUS = 4;
    private static final int IGNITE_SECONDS = 8;
    private static final int BLOCK_IGNITE_INTERVAL = 10;

    public static void start(ServerLevel level, Player player) {
        CompoundTag persisted = getPersisted(player);
        // Stores an absolute game time, so restarting while active replaces the end tick rather
        // than adding to it.
        persisted.m_128356_(ACTIVE_END_TAG, level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS));
        // The sub-compound is written back because the one fetched may be a fresh compound not yet
        // attached to the player's data.
        savePersisted(player, persisted);
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer sp)) return;
        CompoundTag persisted = getPersisted(sp);
        if (!persisted.m_128441_(ACTIVE_END_TAG)) return;
        ServerLevel level = sp.m_284548_();
        long endTick = persisted.m_128454_(ACTIVE_END_TAG);
        // On expiry the tag is removed, so later ticks stop at the has-key check above.
        if (level.m_46467_() >= endTick) {
            persisted.m_128473_(ACTIVE_END_TAG);
            savePersisted(sp, persisted);
            return;
        }
        // Remaining counts down by one each tick; it drives the ten-tick block step below.
        long remaining = endTick - level.m_46467_();

        // While the rain is falling, protect the caster from their own fire
        // with a short-lived effect that's re-applied each tick.
        ModEffectStacking.grant(sp, "lava_rain_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, 20, 0, false, false));

        ParticleBatch pb = new ParticleBatch(level);
        // Picks twelve random points in an 8x8 square centred on the caster, six blocks above
        // them. Each point gets two particles drifting downward, and all are sent in one batch.
        for (int i = 0; i < 12; i++) {
            double rx = sp.m_20185_() + (sp.m_217043_().m_188500_() - 0.5) * RADIUS * 2.0;
            double rz = sp.m_20189_() + (sp.m_217043_().m_188500_() - 0.5) * RADIUS * 2.0;
            double ry = sp.m_20186_() + 6.0;
            pb.add(ParticleTypes.f_123744_, rx, ry, rz, 1, 0.0, -0.1, 0.0, 0.05);
            pb.add(ParticleTypes.f_123756_, rx, ry, rz, 1, 0.0, -0.1, 0.0, 0.02);
        }
        pb.send();

        // The box reaches RADIUS horizontally, two blocks below and six above the caster's feet.
        AABB box = new AABB(
                sp.m_20185_() - RADIUS, sp.m_20186_() - 2, sp.m_20189_() - RADIUS,
                sp.m_20185_() + RADIUS, sp.m_20186_() + 6, sp.m_20189_() + RADIUS);
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
                e -> e != sp);
        for (LivingEntity v : victims) {
            // Ignition is reapplied every tick, so victims keep burning for up to 8 seconds after
            // leaving the box or after the rain ends.
            v.m_20254_(IGNITE_SECONDS);
        }

        // Because remaining drops by one each tick, this runs every tenth tick; with end tick 1000
        // it runs at game times 990, 980 and so on.
        if (remaining % BLOCK_IGNITE_INTERVAL == 0) {
            CandleIgnition.lightInRadius(level, sp.m_20182_(), (double) RADIUS);
            BlockPos origin = sp.m_20183_();
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    // Only the layer just below the caster's feet is checked, so ground higher or
                    // lower than that gets no fire.
                    BlockPos groundPos = origin.m_7918_(dx, -1, dz);
                    BlockPos firePos = groundPos.m_7494_();
                    BlockState groundState = level.m_8055_(groundPos);
                    // Fire goes only onto a non-air block with air above it, so no existing block
                    // is replaced.
                    if (groundState.m_60795_()) continue;
                    if (!level.m_8055_(firePos).m_60795_()) continue;
                    // Asks BaseFireBlock for the fire state suited to that spot rather than
                    // placing a fixed block.
                    BlockState fire = BaseFireBlock.m_49245_(level, firePos);
                    level.m_46597_(firePos, fire);
                }
            }
        }
    }
}
