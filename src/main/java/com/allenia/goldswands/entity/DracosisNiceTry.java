/*
 * Tracks each player's damage over a sliding 40-tick window. Once one player's recent total tops a
 * third of the boss's max health, it refunds that damage and runs a 50-tick scripted sequence.
 * onDamage feeds the log and calls start, which teleports the boss six blocks above the player.
 * The boss must then call tick every tick while it returns true; tick pins the boss in place,
 * turns it to face the player and draws a growing sphere. On the last tick throwBehind sets off a
 * blast on the far side from the player, and all sequence state is reset so active() turns false.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Nice Try: stung by accumulated burst damage, Dracosis is lifted to hover six
 * blocks above a burster, then tosses a detonation twenty-four blocks behind
 * himself.
 */
public final class DracosisNiceTry {
    private static final int WINDOW = 40;
    private static final float SHARE = 0.33333334f;
    private static final int HOLD = 50;
    private static final int SAY_AT = 30;
    private static final double HOVER = 6.0;
    private static final double THROW_DISTANCE = 24.0;
    private static final float POWER = 10f;
    private static final DustParticleOptions PURPLE =
            new DustParticleOptions(new Vector3f(0.6f, 0.1f, 0.95f), 2.0f);

    /**
     * Per-player list of {timeHigh, amount, timeLow} entries, with the game time split into two
     * exactly held floats so it fits in one array. A list only exists for a real player who hit
     * the boss, and it is emptied when it triggers.
     */
    private final Map<UUID, List<float[]>> log = new HashMap<>();
    /**
     * Sequence clock: -1 means idle. Otherwise it counts ticks since start, 0 at start, and is
     * incremented before each step in tick.
     */
    private int ticks = -1;
    /**
     * Who the sequence follows and where the boss is held; both are cleared when the throw fires.
     */
    @Nullable private UUID victim;
    @Nullable private Vec3 hoverAt;
    /**
     * Total damage refunded by the current sequence; set in start and zeroed by throwBehind.
     */
    private float held;
    float hitHealthBefore = -1f;
    @Nullable Entity hitBy;

    public boolean active() {
        return ticks >= 0;
    }

    /** Logs burst damage; returns true if this hit starts a Nice Try reel. */
    boolean onDamage(final DracosisBossEntity boss, @Nullable final Entity cause, final float amount) {
        // Zero or negative hits, non-player causes and FakePlayer machines never count.
        if (amount <= 0f || !(cause instanceof Player player) || player instanceof FakePlayer) {
            return false;
        }
        long now = boss.m_9236_().m_46467_();
        List<float[]> entries = log.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>());
        entries.add(new float[] {now >> 24, amount, now & 0xFFFFFFL});
        // Drops entries older than WINDOW ticks. The entry just added has age 0, so it always
        // survives. Example: with hits at ticks 100 and 130, a check at tick 141 keeps only the
        // 130 one, because 141-100=41>40.
        entries.removeIf(entry -> now - (((long) entry[0] << 24) | (long) entry[2]) > WINDOW);
        float total = 0f;
        for (float[] entry : entries) {
            total += entry[1];
        }
        // The total must be strictly more than a third of max health. With max 300, hits of
        // 60+50=110 inside the window trigger, while exactly 100 does not.
        if (total <= boss.m_21233_() * SHARE) {
            return false;
        }
        // Clearing before start stops the same hits from triggering a second sequence.
        entries.clear();
        start(boss, player, total);
        return true;
    }

    /** Heals the soaked damage, lifts to the hover point, opens the reel. */
    private void start(final DracosisBossEntity boss, final Player player, final float total) {
        // Refunds the whole window total, clamped so health stays within 0..max: health 150, total
        // 110 and max 300 give 260.
        boss.m_21153_(Math.min(boss.m_21233_(), Math.max(0f, boss.m_21223_()) + total));
        this.held = total;
        this.victim = player.m_20148_();
        ModAdvancements.award(player, "nice_try", "done");
        this.ticks = 0;
        // The hover point set here is re-aimed every tick in tick while the player is alive.
        this.hoverAt = player.m_20182_().m_82520_(0.0, HOVER, 0.0);
        // Teleport and effects only happen server-side; particles mark both the departure and the
        // arrival point.
        if (boss.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123789_, boss.m_20185_(), boss.m_20186_() + 1.5, boss.m_20189_(),
                    60, 0.6, 1.0, 0.6, 0.2);
            boss.m_6021_(hoverAt.f_82479_, hoverAt.f_82480_, hoverAt.f_82481_);
            level.m_8767_(ParticleTypes.f_123789_, hoverAt.f_82479_, hoverAt.f_82480_ + 1.5, hoverAt.f_82481_,
                    60, 0.6, 1.0, 0.6, 0.2);
            level.m_6263_(null, hoverAt.f_82479_, hoverAt.f_82480_, hoverAt.f_82481_,
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 3.0f, 0.5f);
            level.m_6263_(null, hoverAt.f_82479_, hoverAt.f_82480_, hoverAt.f_82481_,
                    SoundEvents.f_11852_, SoundSource.HOSTILE, 3.0f, 0.6f);
        }
    }

    /** True while the reel owns the boss; false once the throw has fired. */
    boolean tick(final DracosisBossEntity boss) {
        if (ticks < 0) {
            return false;
        }
        // On a client it reports that it still owns the boss without advancing, so the clock only
        // moves on the server.
        if (!(boss.m_9236_() instanceof ServerLevel level)) {
            return true;
        } else {
            ticks++;
            // The player is looked up by UUID each tick. If they are gone, the boss stays at the
            // last hover point and keeps its current facing.
            Player player = victim != null ? level.m_46003_(victim) : null;
            if (player != null && player.m_6084_()) {
                hoverAt = player.m_20182_().m_82520_(0.0, HOVER, 0.0);
            }
            // Stopping pathing, disabling gravity and zeroing velocity every tick keeps anything
            // from dragging the boss off the hover point.
            boss.m_21573_().m_26573_();
            boss.m_20242_(true);
            boss.m_20256_(Vec3.f_82478_);
            // Re-teleports only when the boss is more than 0.5 blocks off (squared distance 0.25),
            // so it doesn't teleport every tick.
            if (hoverAt != null && boss.m_20182_().m_82557_(hoverAt) > 0.25) {
                boss.m_6021_(hoverAt.f_82479_, hoverAt.f_82480_, hoverAt.f_82481_);
            }
            if (player != null) {
                // atan2 in radians is converted to degrees, then 90 is subtracted to match yaw
                // where 0 faces +Z. Body and head are set too, so the whole model turns.
                float yaw = (float) (Mth.m_14136_(player.m_20189_() - boss.m_20189_(),
                        player.m_20185_() - boss.m_20185_()) * 57.2957763671875)
                        - 90.0f;
                boss.m_146922_(yaw);
                boss.f_20883_ = yaw;
                boss.f_20885_ = yaw;
            }
            Vec3 sphere = boss.m_20182_().m_82520_(0.0, boss.m_20206_() + 1.6, 0.0);
            // Sphere radius grows linearly to 1.3 blocks over the first 10 ticks; tick 5 gives
            // 0.65.
            float grow = Math.min(1.0f, ticks / 10.0f);
            for (int i = 0; i < 14; i++) {
                // A uniform height in [-1,1], a random angle and a ring radius of sqrt(1-h²)
                // spread the 14 points evenly over the sphere's surface.
                double height = boss.m_217043_().m_188500_() * 2.0 - 1.0;
                double angle = boss.m_217043_().m_188500_() * Math.PI * 2.0;
                double radius = 1.3 * grow;
                double ring = Math.sqrt(1.0 - height * height);
                level.m_8767_(PURPLE, sphere.f_82479_ + Math.cos(angle) * ring * radius,
                        sphere.f_82480_ + height * radius, sphere.f_82481_ + Math.sin(angle) * ring * radius, 1, 0, 0, 0, 0);
            }
            level.m_8767_(ParticleTypes.f_123760_, sphere.f_82479_, sphere.f_82480_, sphere.f_82481_,
                    4, 0.4, 0.4, 0.4, 0.4);
            // Hums at ticks 10, 20, 30, 40 and 50.
            if (ticks % 10 == 0) {
                level.m_6263_(null, sphere.f_82479_, sphere.f_82480_, sphere.f_82481_,
                        SoundEvents.f_11737_, SoundSource.HOSTILE, 2.5f, 0.6f);
            }
            // The chat line is sent once, at tick 30, only to players in this level within 64
            // blocks.
            if (ticks == SAY_AT) {
                net.minecraft.network.chat.Component line = Component
                        .m_237113_("<").m_7220_(boss.m_5446_()).m_130946_("> Nice try");
                for (ServerPlayer serverPlayer : level.m_6907_()) {
                    if (serverPlayer.m_20270_(boss) < 64.0f) {
                        serverPlayer.m_213846_(line);
                    }
                }
            }
            // Ticks 1 to 49 hold the boss. On tick 50 the throw fires, the state is reset and
            // gravity is restored before returning false.
            if (ticks < HOLD) {
                return true;
            } else {
                throwBehind(boss, level, player);
                ticks = -1;
                victim = null;
                hoverAt = null;
                boss.m_20242_(false);
                return false;
            }
        }
    }

    /** Flings a detonation behind Dracosis, on the side away from the burster. */
    private void throwBehind(final DracosisBossEntity boss, final ServerLevel level, @Nullable final Player player) {
        // Behind Dracosis relative to the burster: Dracosis is between the
        // burster and the detonation (facing player means this is his back).
        Vec3 facing = player != null
                ? player.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1.0, 0.0, 1.0)
                : Vec3.m_82498_(0, boss.m_146908_());
        // A near-zero horizontal vector means the player is almost straight above or below, so the
        // boss's yaw is used instead.
        if (facing.m_82556_() < 1.0E-4) {
            facing = Vec3.m_82498_(0, boss.m_146908_());
        }
        // The vector is normalised and negated, so the point is always 24 blocks horizontally away
        // on the side opposite the player, at the boss's own height.
        Vec3 back = facing.m_82541_().m_82490_(-THROW_DISTANCE);
        Vec3 at = boss.m_20182_().m_82520_(back.f_82479_, 0.0, back.f_82481_);
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                SoundEvents.f_12558_, SoundSource.HOSTILE, 4.0f, 0.5f);
        Vec3 from = boss.m_20182_().m_82520_(0.0, boss.m_20206_() + 1.6, 0.0);
        // 21 samples at i/20, from 0 to 1, draw a line from above the boss's head to the blast
        // point.
        for (int i = 0; i <= 20; i++) {
            Vec3 point = from.m_165921_(at, i / 20.0);
            level.m_8767_(PURPLE, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.2, 0.2, 0.2, 0.0);
        }
        // Items around the blast point are marked safe from detonations for 40 ticks.
        List<ItemEntity> nearby = level.m_45976_(ItemEntity.class, new AABB(at, at).m_82400_(25.0));
        for (ItemEntity item : nearby) {
            item.getPersistentData().m_128356_("GoldswandsDetonationSafeUntil", level.m_46467_() + 40L);
        }
        // Power 10, no fire, breaking blocks the TNT way, with the boss passed as the source
        // entity.
        level.m_255391_(boss, at.f_82479_, at.f_82480_, at.f_82481_, POWER, false, Level.ExplosionInteraction.TNT);
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 2.0, 2.0, 2.0, 0.0);
        level.m_8767_(PURPLE, at.f_82479_, at.f_82480_, at.f_82481_, 200, 6.0, 4.0, 6.0, 0.0);
        this.held = 0f;
    }
}
