/*
 * Keeps a wound per target in a WeakHashMap and, on every server level tick, damages each wounded
 * target in that level. start records the end tick, the caster's UUID and the damage factor.
 * onLevelTick looks up the caster among online players, applies the scaled damage through
 * SpellKillCredit.runCredited with the puncturing flag raised, and removes wounds that have ended
 * or whose target is dead. isPunctured lets other code check for a live wound without changing the
 * map.
 */
package com.allenia.goldswands.spells;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <strong>Wand of Void Puncture</strong>. A punctured target takes void damage every tick for the length of
 * the wound. Each wound remembers its caster and the caster's cursed-steel damage factor
 * ({@link CursedSteelState#damageFactorFor}) from the moment it was inflicted; the damage is credited to the
 * caster through {@link SpellKillCredit}.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidPunctureEvents {

    /**
     * Base length in ticks, before CursedSteelState.scaleDuration is applied in start.
     */
    public static final int DURATION_TICKS = 300; // 15s
    /** True while a puncture wound is dealing its damage. */
    public static boolean puncturing = false;
    /** Ticks between void particle bursts. */
    private static final int TICK_EVERY = 4;
    /**
     * Multiplied by the stored factor; a factor of 1.5 gives 6 damage per tick.
     */
    private static final float VOID_DAMAGE_PER_TICK = 4f; // 2 hearts of void every tick

    /** A live wound. */
    private record Puncture(long end, UUID caster, float factor) {}

    /** target → the wound on it. */
    private static final Map<LivingEntity, Puncture> ACTIVE = new WeakHashMap<>();

    private VoidPunctureEvents() {
    }

    /** Is this entity currently carrying a live puncture wound. */
    public static boolean isPunctured(LivingEntity target) {
        Puncture p = ACTIVE.get(target);
        // The end tick is exclusive, and a wound that has ended but not yet been removed already
        // reads as not punctured.
        return p != null && target.m_9236_().m_46467_() < p.end();
    }

    /** Wound a target with a bleed of void. */
    public static void start(LivingEntity target, Player caster) {
        // Replaces any existing wound, so a new puncture restarts the timer and takes over the
        // caster and factor.
        ACTIVE.put(target, new Puncture(target.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS), caster.m_20148_(),
                CursedSteelState.damageFactorFor(caster)));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level per tick, so each level handles only its own wounds.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || ACTIVE.isEmpty()) {
            return;
        }
        long now = level.m_46467_();

        // Damage each live wound in this level and drop finished ones. Wounds on targets in another level are
        // only dropped once the target is dead or removed.
        ACTIVE.entrySet().removeIf(e -> {
            LivingEntity target = e.getKey();
            if (target.m_9236_() != level) {
                // A wound on a target in another level is kept while the target lives; that
                // level's own tick damages it.
                return !target.m_6084_() || target.m_213877_();
            }
            Puncture p = e.getValue();
            if (target.m_6084_() && now < p.end()) {
                // The caster is found only among online players by UUID, so an offline caster
                // yields null and it is passed on as such.
                Entity caster = level.m_7654_().m_6846_().m_11259_(p.caster());
                // The flag is true only during the damage call, and the finally block resets it
                // even if damage throws.
                puncturing = true;
                try {
                    // credited wound damage — a death from the bleed counts as a wand kill
                    SpellKillCredit.runCredited(caster, () -> target.m_6469_(target.m_269291_().m_269341_(),
                            VOID_DAMAGE_PER_TICK * p.factor()));
                } finally {
                    puncturing = false;
                }
                // Uses level time rather than the wound's start, so every wound in a level bursts
                // on the same ticks.
                if (now % TICK_EVERY == 0) {
                    // void drips from the wound
                    level.m_8767_(ParticleTypes.f_123789_, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 4,
                            target.m_20205_() / 2.0, target.m_20206_() / 2.0, target.m_20205_() / 2.0, 0.02);
                }
                return false;
            }
            // A dead target or an ended wound removes the entry; otherwise the WeakHashMap drops
            // it once the entity is no longer referenced.
            return true;
        });
    }
}
