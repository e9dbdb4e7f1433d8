/*
 * Runs a timed Smokescreen state on a player, keyed by an end tick stored in the player's
 * persistent data. start writes that end tick and calls apply, which grants flight and adds armor
 * and toughness modifiers. onPlayerTick then re-applies the state every tick and strips targeting
 * from nearby mobs every fifth tick, while onChangeTarget blocks new targeting of the player. Once
 * the stored tick passes, finish removes the tag and undoes flight, speed and modifiers. onDeath
 * and onLogin run the same cleanup or re-apply path, so nothing is left behind across deaths or
 * relogs.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.PsychoResearcher;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs the Smokescreen effect:
 *  - Caster can fly, and their armor and toughness are zeroed.
 *  - Mobs won't target them (handled in {@link #onChangeTarget}).
 *  - After the duration ends, flight is revoked and a short Slow Falling is granted
 *    to soften landing.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SmokescreenEvents {

    /**
     * 400 ticks before CursedSteelState.scaleDuration adjusts it; only the scaled value is written
     * to the end tag.
     */
    public static final int DURATION_TICKS = 20 * 20;
    private static final float FLY_SPEED = 0.2f;
    private static final float VANILLA_FLY_SPEED = 0.05f;

    /** Slow Falling granted when Smokescreen ends while airborne. */
    private static final int LANDING_SLOW_FALL_TICKS = 200;

    /** Mobs within this radius are told to drop us. */
    private static final double CALM_RADIUS = 64.0;

    /**
     * The end tag's presence marks a pending Smokescreen even after expiry, until finish removes
     * it; every handler checks presence first, then timing through isActive.
     */
    private static final String END_TAG = "GoldswandsSmokescreenEnd";
    /**
     * Fixed modifier ids let zero detect an existing modifier and finish remove exactly this one.
     */
    private static final UUID ARMOR_ID = UUID.fromString("5c1f6d1e-3b2a-4f1e-9a51-7a2f0b1c9d01");
    private static final UUID TOUGHNESS_ID = UUID.fromString("5c1f6d1e-3b2a-4f1e-9a51-7a2f0b1c9d02");

    private SmokescreenEvents() {}

    /**
     * Active only while the stored end tick is still ahead of the level's game time; an end tick
     * equal to the current time already counts as expired.
     */
    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128454_(END_TAG) > player.m_9236_().m_46467_();
    }

    public static void start(ServerPlayer player) {
        // The end tick is absolute level time, so it is compared directly with game time rather
        // than counted down.
        long end = player.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS);
        player.getPersistentData().m_128356_(END_TAG, end);
        // Smoke cloud particle burst
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123777_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                60, 1.2, 1.0, 1.2, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11937_, SoundSource.PLAYERS, 1.5f, 0.6f);
        apply(player);
    }

    private static void apply(ServerPlayer player) {
        // apply runs every tick, so the abilities update is sent only when the flight flag or
        // speed actually differ from the wanted values.
        boolean changed = !player.m_150110_().f_35936_
                || player.m_150110_().m_35942_() != FLY_SPEED;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().m_35943_(FLY_SPEED);
        if (changed) {
            player.m_6885_();
        }
        // Zero armor and toughness while active
        zero(player.m_21051_(Attributes.f_22284_), ARMOR_ID, "Smokescreen armor");
        zero(player.m_21051_(Attributes.f_22285_), TOUGHNESS_ID, "Smokescreen toughness");
    }

    private static void zero(AttributeInstance attribute,
                             UUID id, String name) {
        if (attribute == null) return;
        // The -1.0 MULTIPLY_TOTAL modifier scales the final value by (1 - 1), so armor 20 becomes
        // 0; the id check stops a second copy being added on each tick's re-apply.
        if (attribute.m_22111_(id) == null) {
            attribute.m_22118_(new AttributeModifier(id, name, -1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void finish(ServerPlayer player) {
        // The tag is removed first so the tick handler stops calling finish on later ticks.
        player.getPersistentData().m_128473_(END_TAG);
        // Both flight flags are cleared only when neither of these two player checks holds;
        // otherwise flight stays as it was.
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
        }
        // Restore the vanilla flying speed.
        player.m_150110_().m_35943_(VANILLA_FLY_SPEED);
        player.m_6885_();
        AttributeInstance armor =
                player.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(ARMOR_ID);
        AttributeInstance tough =
                player.m_21051_(Attributes.f_22285_);
        if (tough != null) tough.m_22120_(TOUGHNESS_ID);

        // Soften the landing if Smokescreen wore off in the air.
        if (player.m_6084_() && !player.m_20096_()) {
            ModEffectStacking.grant(player, "smokescreen_landing",
                    new MobEffectInstance(MobEffects.f_19591_, LANDING_SLOW_FALL_TICKS, 0));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (!(ev.player instanceof ServerPlayer player)) return;
        // Players with no end tag are skipped cheaply, so the rest of this method runs only during
        // or just after a Smokescreen.
        if (!player.getPersistentData().m_128441_(END_TAG)) return;

        // The first tick after expiry runs finish and skips the trail and calming for that tick.
        if (!isActive(player)) {
            finish(player);
            return;
        }

        // Re-apply every tick while active.
        apply(player);

        ServerLevel level = player.m_284548_();
        // Constant smoke trail
        level.m_8767_(ParticleTypes.f_123755_,
                player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(),
                3, 0.4, 0.5, 0.4, 0.01);

        // Calm nearby mobs (every 5 ticks).
        if ((player.f_19797_ % 5) != 0) return;
        // The player's bounding box is grown by 64 on every side, so the search area is a box, not
        // a sphere.
        for (Mob mob : level.m_45976_(Mob.class,
                player.m_20191_().m_82400_(CALM_RADIUS))) {
            if (mob instanceof PsychoResearcher) continue;
            // Target removal
            if (mob.m_5448_() == player) {
                mob.m_6710_(null);
            }
            // Clear brain memories that point at the player.
            if (mob.m_6274_().m_21874_(MemoryModuleType.f_26372_)
                    && mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null) == player) {
                mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            }
            if (mob.m_6274_().m_21874_(MemoryModuleType.f_26334_)
                    && player.m_20148_().equals(mob.m_6274_().m_21952_(MemoryModuleType.f_26334_).orElse(null))) {
                mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            }
            // For neutral mobs whose stored UUID matches the player's, the call on nm resets that
            // state.
            if (mob instanceof NeutralMob nm && player.m_20148_().equals(nm.m_6120_())) {
                nm.m_21662_();
            }
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent ev) {
        LivingEntity newTarget = ev.getNewTarget();
        if (!(newTarget instanceof Player p)) return;
        if (!isActive(p)) return;
        // PsychoResearcher can still hunt.
        if (ev.getEntity() instanceof PsychoResearcher) return;
        // Cancelling keeps the mob's previous target, so every mob except PsychoResearcher is
        // refused the player as a new target while Smokescreen is active.
        ev.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer p)) return;
        // Cleanup runs even if the effect is still active, so flight and modifiers do not persist
        // past death.
        if (p.getPersistentData().m_128441_(END_TAG)) finish(p);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer p)) return;
        if (p.getPersistentData().m_128441_(END_TAG)) {
            // When the end tick is still ahead, apply restores flight and modifiers; when it
            // passed while the player was away, finish clears the leftover state.
            if (isActive(p)) apply(p);
            else finish(p);
        }
    }
}
