/*
 * Runs the client side of Mana Burst. It turns the keybind's hold, tap and release into start,
 * fire and stop packets (bytes 0, 1 and 2) and shows charge feedback as action-bar text and dust
 * particles. The server calls in with unlock progress, new beams, new detonations and detonation
 * completion, and all of it is kept in static fields shared by the tick handler and the render
 * handler. Each client tick expires old beams and detonations and spawns detonation particles for
 * every elapsed tick. Each frame draws both beams and detonations as beacon columns, interpolated
 * by the partial tick.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaClientData;
import com.allenia.goldswands.network.ManaBurstPacket;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.spells.ManaBurst;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side Mana Burst handling:
 *
 * <ul>
 *   <li><b>Charge.</b> Holding the keybind charges the burst ({@link ManaBurstPacket} start/fire/stop);
 *       charge feedback is shown as action-bar text and dust particles.</li>
 *   <li><b>Beams.</b> Lingering eye-to-hit-block beams rendered as beacon columns.</li>
 *   <li><b>Detonations.</b> An expanding, multicolour particle shockwave plus a beacon column at
 *       the blast point.</li>
 * </ul>
 *
 * <p>Only runs on the logical client.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ManaBurstClientEvents {
    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private ManaBurstClientEvents() {}

    /**
     * Set from the start packet until release, screen-open or disable ends the charge; while it is
     * set, masteryProgress shows the bar no matter how long ago the last use was.
     */
    private static boolean charging = false;

    /** Ticks the key has been held this charge - drives the particle build-up. */
    private static int chargeTicks = 0;

    /** After a detonation we must wait for the key to be RELEASED before a new charge
     *  starts, otherwise a still-held key would instantly re-charge. */
    private static boolean awaitingKeyUp = false;

    /** Ticks the player has been standing still while fully charged. */
    private static int stillTicks = 0;

    /**
     * Player position on the previous charging tick, used to detect movement; null makes the next
     * tick count as moved.
     */
    private static Vec3 lastPos = null;

    /**
     * Read-only view for other client code; only onClientTick and onDetonated change the flag.
     */
    public static boolean isCharging() {
        return charging;
    }

    /** Ends the current charge once a detonation went off; the key must be released before the next one. */
    public static void onDetonated() {
        charging = false;
        // onClientTick checks this flag before any charge logic and returns early until it sees
        // the key up.
        awaitingKeyUp = true;
        // Clearing stillTicks and lastPos means a later full charge has to sit through the whole
        // stand-still countdown again.
        stillTicks = 0;
        lastPos = null;
    }

    /** Highest milestones the player has reached, synced from the server. -1 = not yet known. */
    private static int blasts = -1;
    /**
     * Both milestones start at -1 so the first sync is never counted as progress.
     */
    private static double beamDamage = -1.0;

    /** True when Mana Burst is disabled server-side; the keybind then does nothing. */
    private static boolean disabled = false;

    /** How long the mastery bar stays visible after the last use, in ticks. */
    private static final int MASTERY_SHOW_TICKS = 60;

    /** Called when the server syncs unlock progress to this client. */
    public static void onUnlocksSynced(int newBlasts, double newBeamDamage, boolean newDisabled) {
        // Taken from every sync before the progress checks, so even a sync without progress
        // switches the keybind on or off.
        disabled = newDisabled;
        Minecraft mc = Minecraft.m_91087_();
        // Progress needs a previously known value: blasts 12 then a sync of 13 gives true, while
        // -1 then 13 gives false, so the first sync neither marks use nor shows a message.
        boolean blastProgress = blasts >= 0 && newBlasts > blasts;
        boolean beamProgress = beamDamage >= 0 && newBeamDamage > beamDamage;
        blasts = newBlasts;
        beamDamage = newBeamDamage;
        // Progress counts as using the ability, so the mastery bar stays visible.
        if (blastProgress || beamProgress) {
            // markUsed keeps the old stamp if no level is loaded.
            markUsed();
        }
        // Show the next unlock goal on the action bar while it is still ahead.
        if (mc.f_91074_ == null) return;
        // The two messages exclude each other; the beam-damage goal is only shown when no blast
        // message was chosen and detonation is still locked.
        if (blastProgress && !ManaBurst.isBeamUnlocked(newBlasts)) {
            mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                    "§bMana Burst §7- beam unlocks at §f%d§7 blasts (§f%d§7/%d)",
                    500, newBlasts, 500)), true);
        } else if (beamProgress && !ManaBurst.isDetonationUnlocked(newBeamDamage)) {
            mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                    "§bMana Burst §7- detonation unlocks at §f%.0f§7 beam damage (§f%.0f§7/%.0f)",
                    10000.0, newBeamDamage, 10000.0)), true);
        }
    }

    /** Game tick of the last use. Starts far in the past (half of {@link Long#MIN_VALUE}, so the
     *  age subtraction cannot overflow); the mastery bar hides while this is stale. */
    private static long lastUseTick = Long.MIN_VALUE / 2;

    private static void markUsed() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level the previous stamp stays, so the visibility window is unchanged.
        if (mc.f_91073_ != null) lastUseTick = mc.f_91073_.m_46467_();
    }

    /** Progress towards the beam unlock in [0, 1], or -1 when the bar should be hidden. */
    public static float masteryProgress() {
        Minecraft mc = Minecraft.m_91087_();
        // -1 while progress has not been synced yet or no level is loaded.
        if (blasts < 0 || mc.f_91073_ == null) return -1.0F;
        // Outside a charge the bar lasts MASTERY_SHOW_TICKS after the last use: used at tick 1000,
        // it shows through tick 1060 and hides from 1061.
        long useAge = mc.f_91073_.m_46467_() - lastUseTick;
        if (!charging && (useAge < 0 || useAge > MASTERY_SHOW_TICKS)) return -1.0F;
        // Fraction of 500 blasts, capped at 1: 125 blasts gives 0.25. After the beam unlocks this
        // always returns -1.
        if (!beamUnlocked()) return Math.min(1.0F, blasts / 500.0F);
        return -1.0F;
    }

    /**
     * Uses the same beam-unlock test as masteryProgress.
     */
    public static String masteryLabel() {
        return !beamUnlocked() ? "Beam Mastery" : "Detonation Mastery";
    }

    // ---- Beams ----------------------------------------------------------------------------

    /** One live beam, tracked on the client for rendering. */
    private record Beam(int casterId, int mana, long spawnTick, int lifeTicks, int paletteId) {}

    /**
     * Holds at most one entry per caster, since addBeam removes a caster's old beam first; it is
     * cleared when the player or level goes away.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();

    /** Live beam. {@code paletteId} picks the beam's colour palette. */
    public static void addBeam(int casterId, int mana, int lifeTicks, int paletteId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        BEAMS.removeIf(b -> b.casterId == casterId); // one beam per caster
        // spawnTick is this client's game tick at arrival, so lifeTicks counts from when the
        // packet was handled.
        BEAMS.add(new Beam(casterId, mana, mc.f_91073_.m_46467_(), lifeTicks, paletteId));
    }

    // ---- Detonations ----------------------------------------------------------------------

    private static final class Detonation {
        /**
         * Server-reported blast point; the core effects sit one block above it and the ground ring
         * 0.3 above.
         */
        final Vec3 feet;
        final double radius;
        final long spawnTick;
        final ManaBurst.Palette palette;
        /** Last age (ticks) the particles were spawned for, so skipped ticks are caught up. */
        int lastTickedAge = -1;

        Detonation(Vec3 feet, double radius, long spawnTick, ManaBurst.Palette palette) {
            this.feet = feet;
            this.radius = radius;
            this.spawnTick = spawnTick;
            this.palette = palette;
        }
    }

    /**
     * Removed by onClientTick once an entry is DETONATION_LIFE ticks old, so ages 0 to 49 reach
     * tickDetonation.
     */
    private static final List<Detonation> DETONATIONS = new ArrayList<>();
    /**
     * Shared by the removal test, the mote fade and the render column width, so changing it
     * stretches all three together.
     */
    private static final int DETONATION_LIFE = 50;   // ticks the detonation lasts in total
    /**
     * Ages 0 to 15 draw the expanding ring; ages 16 to 49 draw fading motes.
     */
    private static final int DETONATION_EXPAND = 16; // ticks to reach full radius

    /** Queue a detonation at the server-reported blast point, in the given palette. */
    public static void addDetonation(double x, double y, double z, float radius, int paletteId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // lastTickedAge starts at -1, so the catch-up loop in onClientTick always runs age 0 and
        // the initial burst is never skipped.
        DETONATIONS.add(new Detonation(new Vec3(x, y, z), radius, mc.f_91073_.m_46467_(),
                ManaBurst.paletteById(paletteId)));
    }

    /** Spawn a single client particle, bypassing the vanilla particle distance cull. */
    private static void particle(Minecraft mc, ParticleOptions type,
                                 double x, double y, double z, double vx, double vy, double vz) {
        // The true argument is what skips the distance cull; mc.f_91073_ must be non-null, and
        // every caller has checked it.
        mc.f_91073_.m_6485_(type, true, x, y, z, vx, vy, vz);
    }

    /**
     * Per-tick particle effects for one detonation (client-side only). A burst of effects fires on
     * the spawn tick, then the ring expands for {@link #DETONATION_EXPAND} ticks and afterwards
     * settles into fading motes. Counts scale with the blast radius.
     */
    private static void tickDetonation(Minecraft mc, Detonation d, int age) {
        RandomSource rand = mc.f_91073_.m_213780_();
        // The burst, dust cloud and core are centred one block above the blast point; ring, dome
        // and motes use the feet position.
        Vec3 core = d.feet.m_82520_(0, 1.0, 0);
        double radius = d.radius;
        ManaBurst.Palette pal = d.palette;
        // Three colour-transition dusts in the detonation's palette.
        DustColorTransitionOptions coreBlue =
                new DustColorTransitionOptions(pal.core(), pal.body(), 3.0F);
        DustColorTransitionOptions whiteCore =
                new DustColorTransitionOptions(pal.hot(), pal.core(), 3.5F);
        DustColorTransitionOptions edgeBlue =
                new DustColorTransitionOptions(pal.body(), pal.core(), 2.5F);

        // Runs exactly once per detonation because the catch-up loop visits each age once.
        if (age == 0) {
            // Initial burst: flashes at the centre and a few puffs around it.
            for (int i = 0; i < 4; i++)
                particle(mc, ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 0, 0, 0);
            for (int i = 0; i < 3; i++)
                particle(mc, ParticleTypes.f_123812_, core.f_82479_ + rand.m_188583_() * 0.8,
                        core.f_82480_ + rand.m_188583_() * 0.5, core.f_82481_ + rand.m_188583_() * 0.8, 0, 0, 0);
            // Particles thrown radially outward from the centre at slightly varied speeds.
            double burstSpeed = Math.min(3.0, 0.4 + radius / 14.0);
            // burstSpeed is 0.4 + radius / 14 capped at 3: radius 14 gives 1.4, and radius 40
            // gives about 3.26, which is capped to 3.0.
            for (int i = 0; i < 260; i++) {
                // Scaling the vertical Gaussian by 0.7 before normalising flattens the burst
                // toward the horizontal.
                Vec3 dir = new Vec3(rand.m_188583_(), rand.m_188583_() * 0.7, rand.m_188583_()).m_82541_();
                // Each particle moves at 0.5 to 1.1 times burstSpeed.
                double speed = burstSpeed * (0.5 + rand.m_188500_() * 0.6);
                particle(mc, (i % 3 == 0) ? ParticleTypes.f_175830_ : ParticleTypes.f_123810_,
                        core.f_82479_, core.f_82480_, core.f_82481_,
                        dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
            }
            // A still dust cloud around the centre.
            for (int i = 0; i < 220; i++) {
                // Gaussian offsets scaled by 1.3 keep most dust within a few blocks of the core.
                Vec3 off = new Vec3(rand.m_188583_(), rand.m_188583_(), rand.m_188583_()).m_82490_(1.3);
                particle(mc, (i % 3 == 0) ? whiteCore : (i % 3 == 1) ? coreBlue : edgeBlue,
                        core.f_82479_ + off.f_82479_, core.f_82480_ + off.f_82480_, core.f_82481_ + off.f_82481_,
                        0, 0, 0);
            }
        }

        // Age 0 runs this stage as well, after the initial burst.
        if (age < DETONATION_EXPAND) {
            // Expanding shockwave: the ring is drawn at its eased radius for this tick.
            double t = (age + 1) / (double) DETONATION_EXPAND;
            // Because t uses age + 1, the first ring is already at t = 1/16 and age 15 reaches t =
            // 1, full radius; age 0 gives 1 - (15/16)^3 ≈ 0.18, and age 7 gives 1 - 0.5^3 = 0.875.
            double eased = 1.0 - Math.pow(1.0 - t, 3.0); // cubic ease: whip out, settle
            double r = radius * eased;
            double ringY = d.feet.f_82480_ + 0.3;
            // About 6 samples per block of radius, clamped to 32..320.
            int points = (int) Math.min(320, Math.max(32, r * 6));
            // For r = 10 the loop runs 60 points; r = 3 gives 18, raised to 32; r = 60 gives 360,
            // capped at 320.
            for (int i = 0; i < points; i++) {
                // Up to 0.02 radians of jitter breaks up the even spacing.
                double a = Math.PI * 2 * i / points + rand.m_188500_() * 0.02;
                double cx = Math.cos(a);
                double cz = Math.sin(a);
                // The bright rim along the ground line.
                particle(mc, (i % 2 == 0) ? whiteCore : coreBlue,
                        d.feet.f_82479_ + cx * r, ringY + rand.m_188500_() * 0.6, d.feet.f_82481_ + cz * r, 0, 0, 0);
                // A second, slightly inset rim for a thicker shockwave band.
                if (i % 3 == 0) {
                    double ri = r * 0.88;
                    particle(mc, edgeBlue, d.feet.f_82479_ + cx * ri,
                            ringY + rand.m_188500_() * 0.4, d.feet.f_82481_ + cz * ri, 0, 0, 0);
                }
                // Some particles kicked up and outward along the front.
                if (i % 6 == 0)
                    particle(mc, ParticleTypes.f_123810_, d.feet.f_82479_ + cx * r, ringY,
                            d.feet.f_82481_ + cz * r, cx * 0.15, 0.25 + rand.m_188500_() * 0.3, cz * 0.15);
            }
            // Dome surface: random points on the upper hemisphere at the current radius, their
            // count scaling with r^2 and clamped to 40..260.
            int shell = (int) Math.min(260, Math.max(40, r * r * 0.5));
            // r = 20 gives 200 points, and r = 5 gives 12.5, raised to 40.
            for (int i = 0; i < shell; i++) {
                double theta = rand.m_188500_() * Math.PI * 2;
                // Taking acos of a uniform value in [0, 1) makes cos(phi) uniform, which spreads
                // points evenly over the hemisphere and keeps sy non-negative, so the dome never
                // dips below the blast point.
                double phi = Math.acos(rand.m_188500_());
                double sx = Math.sin(phi) * Math.cos(theta);
                double sy = Math.cos(phi);
                double sz = Math.sin(phi) * Math.sin(theta);
                particle(mc, (i % 2 == 0) ? coreBlue : edgeBlue,
                        d.feet.f_82479_ + sx * r, d.feet.f_82480_ + sy * r, d.feet.f_82481_ + sz * r, 0, 0, 0);
            }
            // A few particles at the front drifting outward.
            for (int i = 0; i < 12; i++) {
                double a = rand.m_188500_() * Math.PI * 2;
                particle(mc, ParticleTypes.f_123796_, d.feet.f_82479_ + Math.cos(a) * r, ringY,
                        d.feet.f_82481_ + Math.sin(a) * r, Math.cos(a) * 0.08, 0.02, Math.sin(a) * 0.08);
            }
        } else {
            // Settle into rising motes across the blast area, fading out over the remaining life.
            float fade = 1.0F - (age - DETONATION_EXPAND) / (float) (DETONATION_LIFE - DETONATION_EXPAND);
            // fade drops from 1 at age 16 to 1/34 at age 49; with radius 50 the base is min(60,
            // 40) = 40 motes, about 20 at age 33 and 1 at age 49.
            int motes = (int) (Math.min(60, 10 + radius * 0.6) * fade);
            for (int i = 0; i < motes; i++) {
                double a = rand.m_188500_() * Math.PI * 2;
                // The square root of a uniform value spreads motes evenly over the disc area
                // instead of clumping them at the centre.
                double dist = Math.sqrt(rand.m_188500_()) * radius;
                particle(mc, (i % 4 == 0) ? ParticleTypes.f_123810_ : (i % 2 == 0) ? coreBlue : edgeBlue,
                        d.feet.f_82479_ + Math.cos(a) * dist, d.feet.f_82480_ + 0.2 + rand.m_188500_() * 1.5,
                        d.feet.f_82481_ + Math.sin(a) * dist, 0, 0.04 + rand.m_188500_() * 0.06, 0);
            }
        }

        // Faint rising column (both stages) sells the vertical thrust.
        for (int i = 0; i < 6; i++) {
            // Six points 60 degrees apart, turning 0.45 radians per tick around the column.
            double a = age * 0.45 + i * Math.PI / 3;
            double h = rand.m_188500_() * 12;
            // The spiral widens with height, from 1.2 at the base to about 2.16 at 12 blocks.
            double rr = 1.2 + h * 0.08;
            particle(mc, (i % 2 == 0) ? whiteCore : coreBlue,
                    d.feet.f_82479_ + Math.cos(a) * rr, d.feet.f_82480_ + h, d.feet.f_82481_ + Math.sin(a) * rr,
                    0, 0.15, 0);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so each client tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Local state is dropped without sending a stop packet; awaitingKeyUp and disabled are
        // kept.
        if (player == null || mc.f_91073_ == null) {
            charging = false;
            BEAMS.clear();
            DETONATIONS.clear();
            return;
        }

        // Reap finished beams + detonations and advance the detonation particles; each detonation
        // catches up on every tick since it was last updated.
        long now = mc.f_91073_.m_46467_();
        // Beams live while their age is at most lifeTicks, inclusive; entries stamped ahead of the
        // current clock are also dropped.
        BEAMS.removeIf(b -> now - b.spawnTick > b.lifeTicks || now < b.spawnTick);
        // Detonations go at age 50, so the last age passed to tickDetonation is 49.
        DETONATIONS.removeIf(d -> now - d.spawnTick >= DETONATION_LIFE || now < d.spawnTick);
        for (Detonation d : DETONATIONS) {
            int age = (int) (now - d.spawnTick);
            // Catch-up: if the last pass was at age 3 and the age is now 6, ages 4, 5 and 6 each
            // run once.
            for (int a = d.lastTickedAge + 1; a <= age; a++) tickDetonation(mc, d, a);
            d.lastTickedAge = age;
        }

        // While a screen is open, cancel any charge and ignore the key.
        if (mc.f_91080_ != null) {
            // Byte 2 ends the charge on the server without firing, unlike release, which sends
            // byte 1.
            if (charging) {
                charging = false;
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 2));
            }
            // Drain the click queue so clicks made while the screen was open don't fire on close.
            while (ModKeyBindings.MANA_BURST.m_90859_()) {
            }
            return;
        }

        // Disabled: no keybind action at all.
        if (disabled) {
            // Same cancel-and-drain as for an open screen, so disabling mid-charge aborts the
            // charge without firing.
            if (charging) {
                charging = false;
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 2));
            }
            while (ModKeyBindings.MANA_BURST.m_90859_()) {
            }
            return;
        }

        // Both the held state and the drained clicks are needed, because a press and release
        // inside one tick leaves the key up but queues a click.
        boolean heldNow = ModKeyBindings.MANA_BURST.m_90857_();
        boolean clicked = false;
        // Drain the click queue so a quick tap is noticed even if the key is already up.
        while (ModKeyBindings.MANA_BURST.m_90859_()) {
            clicked = true;
        }

        // After a detonation, demand a full release before any new charge is allowed.
        if (awaitingKeyUp) {
            // Clicks were drained above, so taps made while waiting for release are thrown away
            // rather than replayed later.
            if (!heldNow) awaitingKeyUp = false;
            return;
        }

        // Any use (hold or tap) keeps the mastery bar visible.
        if (heldNow || clicked) markUsed();

        // Each branch returns, so chargeTicks first increments on the tick after the charge
        // starts; the first charging tick has chargeTicks 1.
        if (!charging) {
            // Before the beam unlocks there is no charge: start and fire go out back to back, and
            // charging stays false.
            if ((heldNow || clicked) && !beamUnlocked()) {
                // Before the beam unlocks, a hold or a tap fires an uncharged burst at once.
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 0));
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 1));
                // A hold must be released before the next burst.
                if (heldNow) awaitingKeyUp = true;
            } else if (heldNow) {
                // Only the start is sent here; the fire packet follows on release.
                charging = true;
                chargeTicks = 0;
                stillTicks = 0;
                lastPos = null;
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 0));
            } else if (clicked) {
                // A tap too short to be seen as held: start and fire at once.
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 0));
                ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 1));
            }
            return;
        }

        // Release always fires, whatever the charge level.
        if (!heldNow) {
            charging = false;
            // Key released: fire.
            ModNetwork.CHANNEL.sendToServer(new ManaBurstPacket((byte) 1));
            return;
        }

        chargeTicks++;
        // When player.m_7500_() holds, the preview uses maxMana instead of current mana.
        int available = player.m_7500_() ? ManaClientData.maxMana : ManaClientData.mana;
        // Charged mana is capped by what is available and floored at 2: with 30 available and
        // chargedMana at 45 the result is 30, and with 0 available it is 2.
        int mana = Math.max(2, Math.min(ManaBurst.chargedMana(chargeTicks), available));

        // Track how long we've stood still once fully charged - detonation needs the player to hold still.
        Vec3 pos = player.m_20182_();
        // A squared distance of 1.0E-4 means moves under 0.01 blocks count as standing still.
        boolean moved = lastPos == null || lastPos.m_82557_(pos) > 1.0E-4;
        lastPos = pos;
        // Full charge only counts once detonation is unlocked, so before that the still-timer
        // stays at 0.
        boolean full = detonationUnlocked()
                && ManaBurst.isFullCharge(chargeTicks, ManaClientData.mana, ManaClientData.maxMana, player.m_7500_());
        // Any movement, or losing full charge, resets the count to 0.
        stillTicks = (!moved && full) ? stillTicks + 1 : 0;

        // Charge feedback goes to the action bar.
        if (full) {
            // A 40-tick countdown: after 10 still ticks it shows (40 - 10) / 20 = 1.5s, and it
            // stops at 0.0s.
            float remaining = Math.max(0, 40 - stillTicks) / 20.0F;
            // The detonation preview is based on the full mana pool.
            int burstMana = ManaClientData.maxMana;
            // The preview damage is maxMana × 2 × compressedFactor and the radius equals maxMana
            // in blocks; maxMana 100 with factor 1 shows 200 dmg and 100 block radius.
            player.m_5661_(Component.m_237113_(String.format(
                    "§bMana Burst §7- §dFULL §7- hold still §f%.1fs §7to detonate (§f%.0f dmg§7, §f%.0f block radius§7)",
                    remaining,
                    burstMana * 2.0F * ManaBurst.compressedFactor(ManaClientData.compressed),
                    burstMana * 1.0)), true);
        } else if (chargeTicks >= 5) {
            // Below full charge the text only appears from the fifth charging tick, so a short
            // hold shows nothing.
            float dmg = ManaBurst.playerBeamDamage(mana) * ManaBurst.compressedFactor(ManaClientData.compressed);
            // backlashRegenTicks / 20 is integer division, so 39 ticks shows +1s.
            player.m_5661_(Component.m_237113_(String.format(
                    "§bMana Burst §7- §9%d mana §7- §f%.1f damage §7- §cbacklash %.1f§7, §dregen +%ds",
                    mana, dmg, ManaBurst.backlashDamage(mana),
                    ManaBurst.backlashRegenTicks(mana) / 20)), true);
        }

        // Runs on every charging tick, full charge included, with the capped mana value.
        spawnChargeParticles(mc, mana);
    }

    /**
     * Dust particles drifting in toward a focus point just in front of the player's eyes while
     * charging; more particles for more mana.
     */
    private static void spawnChargeParticles(Minecraft mc, int mana) {
        // Only called from onClientTick after the player and level null checks.
        LocalPlayer player = mc.f_91074_;
        RandomSource rand = player.m_217043_();

        // The focus point is 0.6 blocks along the look vector from the eye, then lowered 0.35.
        Vec3 focus = player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(0.6))
                .m_82520_(0, -0.35, 0);

        // One particle below 6 mana, 4 at 20 mana, and capped at 7 from 36 mana on.
        int count = 1 + Math.min(6, mana / 6);
        // Drawn from the core/body shades of the same palette as the beam.
        ManaBurst.Palette pal = ManaBurst.paletteById(ManaBurst.paletteIdFor(
                ManaClientData.compressed, AmuletClientView.elementalPalette()));
        // Core and body dusts alternate through the loop.
        DustParticleOptions coreDust = new DustParticleOptions(pal.core(), 0.8F);
        DustParticleOptions bodyDust = new DustParticleOptions(pal.body(), 0.7F);
        for (int i = 0; i < count; i++) {
            // A random direction scaled to 1.2 to 1.8 blocks from the focus.
            Vec3 offset = new Vec3(rand.m_188583_(), rand.m_188583_(), rand.m_188583_())
                    .m_82541_()
                    .m_82490_(1.2 + rand.m_188500_() * 0.6);
            Vec3 from = focus.m_82549_(offset);
            Vec3 vel = offset.m_82490_(-0.12); // drift toward the focus point
            // Uses the level's plain particle call rather than the particle helper.
            mc.f_91073_.m_7106_((i % 2 == 0) ? coreDust : bodyDust,
                    from.f_82479_, from.f_82480_, from.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
        }
    }

    /** Draws detonation columns and beams as beacon beams. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame at this stage; all positions are translated relative to the camera.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Skips fetching the buffers when there is nothing to draw.
        if (BEAMS.isEmpty() && DETONATIONS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = event.getPartialTick();
        long gameTime = mc.f_91073_.m_46467_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        for (Detonation d : DETONATIONS) {
            // Including the partial tick makes the width shrink smoothly between ticks.
            float age = gameTime - d.spawnTick + partial;
            // life drops linearly from 1 at spawn to 0 at age 50.
            float life = 1.0F - Mth.m_14036_(age / (float) DETONATION_LIFE, 0.0F, 1.0F);
            if (life <= 0.0F) continue;
            // Briefly wider for the first ticks, then shrinking with the remaining life.
            float flare = age < 3.0F ? 1.0F + (3.0F - age) * 0.5F : 1.0F;
            // Base width is 0.8 + 0.03 × radius capped at 4: radius 40 gives 2.0. This is scaled
            // by life and by a flare of 2.5 at age 0, 1.5 at age 2 and 1 from age 3 on.
            float width = (float) Math.min(4.0, 0.8 + d.radius * 0.03) * life * flare;
            pose.m_85836_();
            // Every push in this method is paired with a pop, so each column's translation stays
            // local to it.
            pose.m_85837_(d.feet.f_82479_ - cam.f_82479_ - 0.5, d.feet.f_82480_ - cam.f_82480_,
                    d.feet.f_82481_ - cam.f_82481_ - 0.5);
            int height = 320;
            // Three layers share the fixed height of 320: a hot centre, a core layer and a wide
            // body glow at 1.6 × width; the last two floats size each layer.
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F, gameTime, 0, height,
                    rgb(d.palette.hot()), width * 0.35F, width * 0.5F);
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F, gameTime, 0, height,
                    rgb(d.palette.core()), width * 0.5F, width);
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F, gameTime, 0, height,
                    rgb(d.palette.body()), 0.0F, width * 1.6F);
            pose.m_85849_();
        }

        for (Beam beam : BEAMS) {
            // The caster is looked up by id every frame; if it is not loaded, its beam is skipped
            // but kept until it expires.
            Entity caster = mc.f_91073_.m_6815_(beam.casterId);
            if (caster == null) continue;
            // The beam runs from the caster's eye along the look direction to the first block hit (max 64 blocks).
            Vec3 eye = caster.m_20299_(partial);
            // The ray is cast from the eye, but drawing starts at ManaBurst.beamOrigin, so the
            // length is measured from that origin to the hit.
            Vec3 start = ManaBurst.beamOrigin(eye);
            Vec3 far = eye.m_82549_(caster.m_20252_(partial).m_82490_(64.0));
            HitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            // On a miss the beam ends at the 64-block point.
            Vec3 end = hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
            Vec3 dir = end.m_82546_(start);
            double length = dir.m_82553_();
            // Beams shorter than half a block are skipped, which also keeps a near-zero direction
            // from being normalised below.
            if (length < 0.5) continue;
            float age = gameTime - beam.spawnTick + partial;
            // Same linear life as for detonations, but over the beam's own lifeTicks.
            float life = 1.0F - Mth.m_14036_(age / beam.lifeTicks, 0.0F, 1.0F);
            if (life <= 0.0F) continue;
            // fade stays at 1 for the first two thirds of the life and then shrinks: life 0.2
            // gives 0.6.
            float fade = Math.min(1.0F, life * 3.0F);
            // The radius is 0.12 + 0.012 × mana, capped at 1: 20 mana gives 0.36, 73 gives 0.996,
            // and from 74 it is capped.
            float radius = Math.min(1.0F, 0.12F + beam.mana * 0.012F) * fade;
            pose.m_85836_();
            pose.m_85837_(start.f_82479_ - cam.f_82479_, start.f_82480_ - cam.f_82480_, start.f_82481_ - cam.f_82481_);
            // Beacon beams point up; rotate +Y onto the beam direction.
            Vector3f axis = new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_).normalize();
            // Rotating +Y onto the normalised direction stands the column along the beam.
            pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), axis));
            pose.m_85837_(-0.5, 0.0, -0.5);
            // The length is rounded up to whole blocks, so the beam can pass the hit point by less
            // than a block.
            int height = Mth.m_14165_(length);
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F, gameTime, 0, height,
                    rgb(ManaBurst.paletteById(beam.paletteId).core()), radius * 0.6F, radius);
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F, gameTime, 0, height,
                    rgb(ManaBurst.paletteById(beam.paletteId).body()), 0.0F, radius * 1.5F);
            pose.m_85849_();
        }
        // Flushes all buffered beacon geometry once, after both loops.
        buffers.m_109911_();
    }

    /** Colour vector as the float array BeaconRenderer takes. */
    private static float[] rgb(Vector3f color) {
        // Copies the three components into a new array on each call.
        return new float[]{color.x(), color.y(), color.z()};
    }

    // ---- Unlock tiers ---------------------------------------------------------------------
    //
    // The beam unlocks with enough blasts; detonation unlocks with enough beam damage or
    // while the destruction mana amulet is worn.

    private static boolean beamUnlocked() { return ManaBurst.isBeamUnlocked(blasts); }

    /**
     * Checked on every charging tick, so putting the amulet on or taking it off changes
     * full-charge feedback right away.
     */
    private static boolean detonationUnlocked() {
        return ManaBurst.isDetonationUnlocked(beamDamage)
                || AmuletClientView.wears(ModItems.DESTRUCTION_MANA_AMULET.get());
    }

}
