/*
 * Holds one Cloud per victim UUID, each with an absolute end time and damage fixed at cast. rainOn
 * overwrites any earlier cloud on the same target. At the end of each server tick, onServerTick
 * draws the drip particles above every living victim. On game times divisible by 10 it also deals
 * the stored damage and re-grants Acid Burns. A cloud is removed when its victim dies, leaves a
 * server level, or its end time is reached.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * "Royal Ooze" — a cloud of acid rain that follows the struck enemy, burning them for a while.
 * Each rain ticks damage plus a short {@link ModEffects#ACID_BURNS} refresh every half second, and
 * shows a persistent drip cloud (acid-green dust + droplets). Server-only.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class RoyalOozeEvents {
    /** Damage per hit-tick (every half second). */
    private static final float DAMAGE = 1.0f;

    /** Acid Burns refresh: amplifier 4 lasting 30 ticks. */
    private static final int ACID_AMPLIFIER = 4;
    /**
     * A 30-tick refresh outlasts the 10-tick hit interval, so the burn stays unbroken while the
     * cloud lasts and can linger up to 20 ticks after the last hit.
     */
    private static final int ACID_REFRESH_TICKS = 30;

    private static final DustParticleOptions ACID_GREEN_DUST =
        new DustParticleOptions(new Vector3f(0.714f, 0.851f, 0.298f), 1.0f);

    /** A rain that follows its victim until {@code end}. */
    private record Cloud(LivingEntity target, UUID caster, long end, float damage) {}

    /**
     * A concurrent map keyed by victim UUID; the tick loop removes entries through its iterator.
     */
    private static final Map<UUID, Cloud> CLOUDS = new ConcurrentHashMap<>();

    private RoyalOozeEvents() {}

    /** Drop a rain on {@code target} for {@code durationTicks} game ticks, dealing {@code DAMAGE}
     *  scaled by the caster's spell damage. */
    public static void rainOn(LivingEntity target, Player caster, int durationTicks) {
        // The end is absolute game time: now plus the duration scaled by CursedSteelState.
        long end = target.m_9236_().m_46467_() + CursedSteelState.scaleDuration(durationTicks);
        // Damage is computed once here (1.0 × multiplier × caster factor), so later changes to
        // either factor do not affect a running cloud.
        float damage = DAMAGE * ModDamageSources.damageMultiplier()
            * CursedSteelState.damageFactorFor(caster);
        // The caster is stored as a UUID and resolved again at each hit.
        CLOUDS.put(target.m_20148_(), new Cloud(target, caster.m_20148_(), end, damage));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || CLOUDS.isEmpty()) {
            return;
        }
        Iterator<Cloud> it = CLOUDS.values().iterator();
        while (it.hasNext()) {
            Cloud cloud = it.next();
            LivingEntity target = cloud.target();
            if (!target.m_6084_() || !(target.m_9236_() instanceof ServerLevel level)
                    || level.m_46467_() >= cloud.end()) {
                it.remove();
                continue;
            }
            // Persistent drip cloud over the victim: acid-green dust + a few droplets.
            ParticleBatch rain = new ParticleBatch(level);
            // Both particle layers sit above the victim's head, at height + 1.2 and height + 1.0.
            rain.add(ACID_GREEN_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() + 1.2,
                target.m_20189_(), 3, 0.5, 0.1, 0.5, 0.0);
            rain.add(ParticleTypes.f_123804_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() + 1.0, target.m_20189_(), 2, 0.4, 0.1, 0.4, 0.0);
            rain.send();
            // Hit-tick on half-second boundaries: damage + a quick Acid Burns refresh.
            if (level.m_46467_() % 10L == 0L) {
                // If the caster is not found in the victim's level, the damage falls back to a
                // level damage source that is not tied to the caster.
                Player caster = level.m_46003_(cloud.caster());
                DamageSource source = caster != null
                    ? ModDamageSources.spellSource(level, caster)
                    : level.m_269111_().m_269425_();
                target.m_6469_(source, cloud.damage());
                // Granted under one fixed source id on every hit.
                ModEffectStacking.grant(target, "royal_ooze_acid_rain",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), ACID_REFRESH_TICKS, ACID_AMPLIFIER));
            }
        }
    }
}
