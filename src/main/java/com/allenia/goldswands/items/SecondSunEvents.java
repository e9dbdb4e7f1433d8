/*
 * Runs the Second Sun spell on the server. start registers a ten-second countdown for each caster,
 * and the server tick handler drives each countdown's boss bar, particles and rising cue until it
 * calls detonate. detonate fires the blast and leaves a field of lingering flames, then, unless
 * the caster is spared, locks their mana, stamps a healing-debuff end time and deals lethal
 * damage. Two static lists, ACTIVE and LINGERING, hold all live state and are shared by every
 * handler. A recast stacks onto a live countdown, and each stack multiplies blast power and
 * particle spread.
 */
package com.allenia.goldswands.items;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SecondSunEvents {

    /**
     * The bar shows 10 at cast time, and the first per-second update fires at 180 ticks (9
     * seconds), because the tick handler decrements before it checks.
     */
    private static final int COUNTDOWN_TICKS = 200; // 10s before detonation, 20 ticks/sec
    // Blast power per stack.
    private static final float EXPLOSION_POWER = 80f;

    // How long the blast site keeps emitting flames after detonation (60 seconds).
    private static final int LINGER_TICKS = 1200;

    // The countdown cue's volume ramps from the start value to the max value.
    private static final float COUNTDOWN_START_VOLUME = 6f;
    private static final float COUNTDOWN_MAX_VOLUME = 16f;

    // Particle burst caps to prevent lag during stacked explosions.
    private static final int BURST_MAX = 400;
    private static final int LINGER_BURST_MAX = 40;

    // Persisted keys for the post-detonation mana lock and healing debuff.
    public static final String MANA_LOCK_TAG = "GoldswandsSecondSunManaLock";
    public static final String DEBUFF_END_TAG = "GoldswandsSecondSunDebuffEnd";

    /**
     * One pending countdown. debuffEnd is the absolute game time written into the caster's
     * persisted tag if they die; stacks scales blast power (80 per stack) and particle spread.
     */
    private static final class ActiveSecondSun {
        final ServerPlayer player;
        final ServerLevel level;
        final long debuffEnd;
        final ServerBossEvent bossEvent;
        int ticksLeft = COUNTDOWN_TICKS;
        int stacks = 1; // stacks up if the same player recasts during the countdown

        ActiveSecondSun(ServerPlayer player, ServerLevel level, long debuffEnd, ServerBossEvent bossEvent) {
            this.player = player;
            this.level = level;
            this.debuffEnd = debuffEnd;
            this.bossEvent = bossEvent;
        }
    }

    /**
     * Live countdowns: start adds to it, and the tick, logout and stopping handlers remove from
     * it. Recasts by the same UUID merge into the existing entry instead of adding a new one.
     */
    private static final List<ActiveSecondSun> ACTIVE = new ArrayList<>();

    /**
     * An active Second Sun countdown: the caster, the maximum blast radius and
     * the ticks left until detonation.
     */
    public record Threat(ServerPlayer caster, double radius, int ticksLeft) {}

    /**
     * Builds a new list, so callers cannot change ACTIVE through it. The radius uses the same
     * stacked power detonate will use; for example, two stacks ask SecondSunBlast for the radius
     * at power 160.
     */
    public static List<Threat> activeThreats() {
        List<Threat> out = new ArrayList<>(ACTIVE.size());
        for (ActiveSecondSun active : ACTIVE) {
            out.add(new Threat(active.player,
                    SecondSunBlast.maxRadius(EXPLOSION_POWER * active.stacks),
                    active.ticksLeft));
        }
        return out;
    }

    /**
     * Flames scattered around the blast site for a while after detonation.
     * Stacked suns widen the spread and raise the per-tick burst count.
     */
    private static final class LingeringFire {
        final ServerLevel level;
        final double x;
        final double y;
        final double z;
        final int stacks;
        int ticksLeft = LINGER_TICKS;

        LingeringFire(ServerLevel level, double x, double y, double z, int stacks) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.stacks = stacks;
        }
    }

    /**
     * Fires still burning. Each one loses a tick per server tick and is dropped at zero, so one
     * detonation emits flames for 1200 ticks.
     */
    private static final List<LingeringFire> LINGERING = new ArrayList<>();

    /**
     * A player already counting down only gains stacks (1, or 2 under Cursed Steel), and their
     * timer is not reset, so a recast with 3 seconds left still goes off 3 seconds later with more
     * power. Otherwise a new entry with a full bar is added and the casting cue plays.
     */
    public static void start(ServerPlayer player, ServerLevel level, long debuffEnd) {
        // Cursed Steel doubles the stacks a cast adds.
        int stacksAdded = CursedSteelState.isActiveFor(player) ? 2 : 1;

        // A recast during the countdown stacks onto the live sun instead of starting
        // a second one.
        for (ActiveSecondSun existing : ACTIVE) {
            // The ticksLeft > 0 guard means an entry that has already reached zero is never
            // stacked onto; a cast at that point starts a fresh countdown.
            if (existing.ticksLeft > 0 && existing.player.m_20148_().equals(player.m_20148_())) {
                existing.stacks += stacksAdded;
                return;
            }
        }

        // Boss bar: 10-second countdown to the explosion, shown to the caster.
        ServerBossEvent bossEvent = new ServerBossEvent(
                Component.m_237113_("Second Sun — 10"),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS);
        // Progress starts full and is lowered by the tick handler as the ticks run out.
        bossEvent.m_142711_(1.0f);
        bossEvent.m_6543_(player);
        ACTIVE.add(new ActiveSecondSun(player, level, debuffEnd, bossEvent));
        // Casting sting.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server players can own a countdown, so other logout events are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A caster who logs out mid-countdown detonates at the moment of disconnect.
        List<ActiveSecondSun> leaving = new ArrayList<>();
        // Matches by identity rather than by UUID. Matches are collected first and removed
        // afterwards, so ACTIVE is not modified while it is being iterated.
        for (ActiveSecondSun active : ACTIVE) {
            if (active.player == player) leaving.add(active);
        }
        for (ActiveSecondSun active : leaving) {
            ACTIVE.remove(active);
            active.bossEvent.m_7706_();
            // The bar is hidden in every case, but the blast only happens if the caster is still
            // alive; a dead caster's countdown is simply discarded.
            if (player.m_6084_()) detonate(active);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Hides every bar and drops all pending countdowns and fires. The lists are static and
        // live as long as the class, so without this their contents would carry past the server
        // they belong to.
        for (ActiveSecondSun active : ACTIVE) {
            active.bossEvent.m_7706_();
        }
        ACTIVE.clear();
        LINGERING.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;

        // Countdown to the main explosion.
        if (!ACTIVE.isEmpty()) {
            List<ActiveSecondSun> finished = new ArrayList<>();
            // Iterates a copy and gathers finished entries, removing them from ACTIVE only after
            // the loop.
            for (ActiveSecondSun active : new ArrayList<>(ACTIVE)) {
                // A dead caster cancels the countdown without any blast.
                if (!active.player.m_6084_()) {
                    active.bossEvent.m_7706_();
                    finished.add(active);
                    continue;
                }
                spawnCountdownParticles(active.player);
                active.ticksLeft--;
                // Bar fraction example: at 150 ticks left it is 150 / 200 = 0.75, and it never
                // goes below 0.
                active.bossEvent.m_142711_(Math.max(0f, active.ticksLeft / (float) COUNTDOWN_TICKS));
                // Every 20 ticks the title, pitch and volume update. At 100 ticks left,
                // elapsedFraction is 0.5, which gives title 5, pitch 1.1 and volume 6 + 0.5 * 10 =
                // 11. At 0 it reaches pitch 1.6 and volume 16, on the same tick the sun goes off.
                if (active.ticksLeft % 20 == 0) {
                    int secondsLeft = Math.max(0, active.ticksLeft / 20);
                    active.bossEvent.m_6456_(Component.m_237113_("Second Sun — " + secondsLeft));
                    // Volume and pitch climb as the countdown runs out.
                    float elapsedFraction = (COUNTDOWN_TICKS - active.ticksLeft) / (float) COUNTDOWN_TICKS;
                    float pitch = 0.6f + elapsedFraction; // 0.6 -> 1.6 pitch climb
                    float volume = COUNTDOWN_START_VOLUME + elapsedFraction * (COUNTDOWN_MAX_VOLUME - COUNTDOWN_START_VOLUME);
                    active.player.m_284548_().m_6263_(null, active.player.m_20185_(), active.player.m_20186_(), active.player.m_20189_(),
                            SoundEvents.f_12563_, SoundSource.PLAYERS, volume, pitch);
                }
                // The entry is marked finished before detonate runs, so a throw still leads to its
                // removal.
                if (active.ticksLeft <= 0) {
                    active.bossEvent.m_7706_();
                    finished.add(active);
                    // A failed detonation is logged; the countdown is dropped either way.
                    try {
                        detonate(active);
                    } catch (Exception e) {
                        LogUtils.getLogger()
                                .error("[SecondSun] detonation failed for {}",
                                        active.player.m_36316_().getName(), e);
                    }
                }
            }
            ACTIVE.removeAll(finished);
        }

        // Tick down lingering fires.
        if (!LINGERING.isEmpty()) {
            List<LingeringFire> burnedOut = new ArrayList<>();
            // A fire spawns its flames before its count drops, so it emits on exactly 1200 ticks
            // before removal.
            for (LingeringFire lf : new ArrayList<>(LINGERING)) {
                spawnLingeringFireParticles(lf);
                lf.ticksLeft--;
                if (lf.ticksLeft <= 0) {
                    burnedOut.add(lf);
                }
            }
            LINGERING.removeAll(burnedOut);
        }
    }

    /**
     * Two small bursts, above and at the caster's position, on every countdown tick; these counts
     * are fixed and do not grow with stacks.
     */
    private static void spawnCountdownParticles(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123783_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                12, 0.5, 0.8, 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123744_,
                player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                10, 0.4, 0.3, 0.4, 0.03);
    }

    /**
     * Each tick spawns min(4 * stacks, 40) flame points; for example, 3 stacks gives 12. From 10
     * stacks on the count stays at 40 while the spread keeps growing.
     */
    private static void spawnLingeringFireParticles(LingeringFire lf) {
        RandomSource rng = lf.level.m_213780_();
        // Scatter flames across a radius that grows with the stacks, sent as one batch.
        ParticleBatch batch = new ParticleBatch(lf.level);
        for (int i = 0; i < Math.min(4 * lf.stacks, LINGER_BURST_MAX); i++) {
            // Random offsets: a horizontal distance of up to 12 * stacks blocks at a random angle,
            // and a height within ±10 * stacks blocks of the blast centre.
            double r = rng.m_188500_() * 12.0 * lf.stacks;
            double angle = rng.m_188500_() * Math.PI * 2.0;
            double px = lf.x + Math.cos(angle) * r;
            double pz = lf.z + Math.sin(angle) * r;
            double py = lf.y + (rng.m_188500_() - 0.5) * 20.0 * lf.stacks;
            batch.add(ParticleTypes.f_123744_, px, py, pz, 2, 0.3, 0.2, 0.3, 0.01);
        }
        batch.send();
    }

    /**
     * Order matters: the blast and effects come first while the caster is invulnerable, then the
     * lingering fire. After that, unless one of the early returns is taken, come the gamble, the
     * mana lock and the lethal damage.
     */
    private static void detonate(ActiveSecondSun active) {
        ServerPlayer player = active.player;
        ServerLevel level = player.m_284548_();
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        float power = EXPLOSION_POWER * active.stacks;

        // The caster is shielded from the blast itself while it goes off.
        boolean wasInvulnerable = player.m_20147_();
        player.m_20331_(true);
        detonateWithoutCrashingNearbyClients(level, player, x, y, z, power);
        spawnAbsurdParticles(level, x, y, z, active.stacks);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0f, 0.8f);
        player.m_20331_(wasInvulnerable);

        // Flames keep rising from the blast site for the lingering period.
        LINGERING.add(new LingeringFire(level, x, y, z, active.stacks));

        // When this check holds, the caster still gets the blast and flames but skips the gamble,
        // the mana lock, the debuff and death.
        if (player.m_7500_()) return;

        boolean gamblerArmed = GamblerArmedState.isSecondSunArmed(player);
        // The armed flag is cleared whether or not the gamble wins, so one arming covers one
        // detonation.
        GamblerArmedState.markSecondSun(player, false);
        if (gamblerArmed) {
            // An armed gamble has a 30% chance to spare the caster.
            boolean wonSpared = player.m_217043_().m_188500_() < 0.30;
            GamblersFallacyState.reportGamble(player, wonSpared);
            if (wonSpared) return;
        }

        // Lock the caster's current mana and start the healing debuff window.
        CompoundTag persisted = getPersisted(player);
        // Falls back to 0 when the player has no mana capability, so the lock is still written.
        int manaAtDeath = player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMana).orElse(0);
        persisted.m_128405_(MANA_LOCK_TAG, manaAtDeath);
        // For a stacked sun this is the debuffEnd passed with the first cast; values passed with
        // later recasts are not kept.
        persisted.m_128356_(DEBUFF_END_TAG, active.debuffEnd);
        savePersisted(player, persisted);
        // Granted before the killing blow so it lands even though the caster dies.
        ModAdvancements.award(player, "dawn_of_the_second_day", "did_it");
        // Deals the maximum float damage through the mod's own damage source.
        player.m_6469_(ModDamageSources.secondSun(level, player), Float.MAX_VALUE);
        // If the caster somehow survived, drop the mana lock again.
        if (player.m_6084_()) {
            CompoundTag after = getPersisted(player);
            after.m_128473_(MANA_LOCK_TAG);
            savePersisted(player, after);
        }
    }

    // The blast itself is handled by SecondSunBlast; nearby clients only get an
    // explode packet with capped power and no block list.
    private static void detonateWithoutCrashingNearbyClients(ServerLevel level, ServerPlayer player,
                                                             double x, double y, double z, float power) {
        SecondSunBlast.begin(level, player, x, y, z, power);
        // Packet range scales with power: one stack (power 80) gives 64 + 160 = 224 blocks. It is
        // compared as a squared distance, which avoids a square root.
        double range = 64.0 + (double) power * 2.0;
        double rangeSqr = range * range;
        List<ServerPlayer> nearbyPlayers = level.m_6907_();
        for (ServerPlayer sp : nearbyPlayers) {
            if (sp.m_20275_(x, y, z) < rangeSqr) {
                // Each client gets an explode packet clamped to power 8 with an empty block list,
                // so its local effect stays small however many stacks went off; the blast itself
                // comes from SecondSunBlast.begin.
                sp.f_8906_.m_9829_(new ClientboundExplodePacket(x, y, z, Math.min(power, 8f),
                        Collections.emptyList(), null));
            }
        }
    }

    // Helpers for the player's persisted NBT compound.
    public static CompoundTag getPersisted(Player player) {
        // Returns the child compound; every caller here writes its changes back through
        // savePersisted.
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    public static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private static void spawnAbsurdParticles(ServerLevel level, double x, double y, double z, int stacks) {
        RandomSource rng = level.m_213780_();

        level.m_8767_(ParticleTypes.f_123812_, x, y + 1, z, 6, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123747_, x, y + 1, z, 10, 1.0, 1.0, 1.0, 0.0);

        // Burst count grows with the stacks, capped.
        int bursts = Math.min(LINGER_BURST_MAX * stacks, BURST_MAX);
        // Bursts are min(40 * stacks, 400), so 1 stack gives 40 and 10 or more give 400. Each
        // burst queues two entries of 8 particles, up to 800 entries in one batch.
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = 0; i < bursts; i++) {
            // Spreads wider than the lingering fire: up to 16 * stacks blocks out and ±10 * stacks
            // blocks vertically.
            double r = rng.m_188500_() * 16.0 * stacks;
            double a = rng.m_188500_() * Math.PI * 2;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            double py = y + (rng.m_188500_() - 0.5) * 20.0 * stacks;
            batch.add(ParticleTypes.f_123755_, px, py, pz, 8, 1.0, 1.0, 1.0, 0.05);
            batch.add(ParticleTypes.f_123796_, px, py, pz, 8, 1.0, 1.0, 1.0, 0.1);
        }
        batch.send();
    }

    // Healing is quartered while the player is inside the debuff window.
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // Only players are affected, and only on the server, where the persisted tag is written.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag persisted = getPersisted(player);
        // Players without the tag heal normally.
        if (!persisted.m_128441_(DEBUFF_END_TAG)) return;
        // Once game time reaches the stored end, the tag is left in place but ignored.
        if (player.m_9236_().m_46467_() >= persisted.m_128454_(DEBUFF_END_TAG)) return;

        // For example, a heal of 8 becomes 2.
        event.setAmount(event.getAmount() / 4.0f);
    }

}
