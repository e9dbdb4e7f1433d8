/*
 * Keeps one flight per mage body, keyed by the body's UUID. start picks a landing point by
 * ray-casting up to AIM_RANGE blocks along the caster's look, stores a Flight and launches the
 * body straight up. At the end of every server tick, onServerTick moves each flight through two
 * phases. In the ascent the body rises on its launch velocity until it nears apexY or
 * MAX_ASCENT_TICKS pass. In the glide its velocity is set toward the target every tick. On arrival
 * touchdown fires the bolt ring and gust, and the flight is dropped from FLIGHTS.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.WandSummonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "Royal Ascent": the caster's mage body (see {@link MageEntity#bodyOf}) leaps skyward, glides
 * toward the aimed point, and lands with a ring of lightning bolts and a gust that knocks nearby
 * targets away.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class RoyalAscentEvents {
    /** Aim range for the landing point. */
    private static final double AIM_RANGE = 40;
    private static final double LAUNCH_SPEED = 1.6;
    /**
     * Caps the ascent at 20 ticks, so a body that never reaches apexY (for example, one blocked
     * overhead) still switches to gliding.
     */
    private static final int MAX_ASCENT_TICKS = 20;
    /**
     * Glide timeout, counted from the switch to gliding, because ticks is reset to 0 at that
     * point.
     */
    private static final int MAX_GLIDE_TICKS = 140;
    /**
     * Highest horizontal speed per tick while gliding.
     */
    private static final double GLIDE_SPEED = 0.7;
    /**
     * Horizontal distance of each of the six landing bolts from the landing point.
     */
    private static final double BOLT_RING = 4.5;
    /** Radius of the landing gust that knocks targets away. */
    private static final double GUST_RADIUS = 6.0;

    private RoyalAscentEvents() {}

    /** One active royal ascent: the body being flown, the aimed landing point, and phase. */
    private static final class Flight {
        final Player caster;
        final LivingEntity body;
        final Vec3 target;
        /**
         * Fixed once at cast as the body's height plus 12, so the apex does not rise as the body
         * climbs.
         */
        final double apexY;
        /**
         * Snapshot of CursedSteelState.isActive() at cast time; only then are the landing bolts
         * passed to markSpellEntity.
         */
        final boolean doubled;
        /**
         * Counts ticks within the current phase only.
         */
        int ticks;
        boolean gliding;

        Flight(Player caster, LivingEntity body, Vec3 target, boolean doubled) {
            this.caster = caster;
            this.body = body;
            this.target = target;
            this.apexY = body.m_20186_() + 12;
            this.doubled = doubled;
        }
    }

    /**
     * Because the key is the body's UUID, recasting during a flight overwrites the old Flight and
     * restarts the ascent toward a new target.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

    public static boolean isFlying(Player player) {
        // Looks up the body's UUID rather than the player's, matching the key that start uses.
        return FLIGHTS.containsKey(MageEntity.bodyOf(player).m_20148_());
    }

    /**
     * Cast it: aim at a point in front of the caster, then launch the caster's mage body straight up.
     */
    public static void start(ServerLevel level, Player player) {
        LivingEntity body = MageEntity.bodyOf(player);
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(AIM_RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player));
        // A block hit lands on the hit point; a miss lands on the full-range point in the air, for
        // example 40 blocks out when aiming at open sky.
        Vec3 target = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : end;

        FLIGHTS.put(body.m_20148_(), new Flight(player, body, target, CursedSteelState.isActive()));

        // Launches with purely vertical velocity; horizontal travel comes only from the glide.
        body.m_20334_(0, LAUNCH_SPEED, 0);
        body.f_19864_ = true;
        body.f_19789_ = 0;
        level.m_6263_(null, body.m_20185_(), body.m_20186_(), body.m_20189_(), SoundEvents.f_11696_,
            SoundSource.PLAYERS, 1.5f, 0.7f);
        level.m_8767_(ParticleTypes.f_123796_, body.m_20185_(), body.m_20186_(), body.m_20189_(),
            20, 0.4, 0.1, 0.4, 0.05);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each flight advances once per server tick.
        if (event.phase != TickEvent.Phase.END || FLIGHTS.isEmpty()) {
            return;
        }
        Iterator<Flight> it = FLIGHTS.values().iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            // A dead body, or one not in a ServerLevel, drops the flight without any landing
            // effects.
            if (!f.body.m_6084_() || !(f.body.m_9236_() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            f.ticks++;
            f.body.f_19789_ = 0;

            // While ascending, the code only counts ticks and checks the switch condition; the
            // body moves on its launch velocity.
            if (!f.gliding) {
                // Ascending toward the apex.
                if (f.body.m_20186_() >= f.apexY - 0.5 || f.ticks >= MAX_ASCENT_TICKS) {
                    f.gliding = true;
                    f.ticks = 0;
                }
                continue;
            }

            // to points from the body to the target; flat drops the vertical part, so arrival is
            // judged by horizontal distance under 1 block. The ticks > 3 guard stops ground
            // contact in the first glide ticks from ending the flight.
            Vec3 to = f.target.m_82546_(f.body.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Land when over the point, when it touches down, or on the timeout.
            boolean arrived = flat.m_82553_() < 1.0 || (f.ticks > 3 && f.body.m_20096_())
                || f.ticks > MAX_GLIDE_TICKS;
            if (arrived) {
                touchdown(level, f);
                it.remove();
                continue;
            }

            // Drift horizontally toward the point and sink at a steady rate.
            Vec3 h = flat.m_82541_().m_82490_(Math.min(GLIDE_SPEED, flat.m_82553_()));
            // The sink rate is always downward, clamped between -0.5 and -0.12: a target 20 below
            // gives -2, clamped to -0.5; a target 3 above gives 0.3, clamped to -0.12.
            double vy = Math.max(-0.5, Math.min(-0.12, to.f_82480_ * 0.1));
            f.body.m_20334_(h.f_82479_, vy, h.f_82481_);
            f.body.f_19864_ = true;
            // Trail particles only on even glide ticks.
            if (f.ticks % 2 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, f.body.m_20185_(), f.body.m_20186_(), f.body.m_20189_(),
                    3, 0.3, 0.1, 0.3, 0.02);
            }
        }
    }

    /** Landing: a ring of lightning bolts, a burst effect, and a gust that knocks targets away. */
    private static void touchdown(ServerLevel level, Flight f) {
        LivingEntity body = f.body;
        body.f_19789_ = 0;
        Vec3 c = body.m_20182_();
        // Six bolts at 60-degree steps (i·π/3), each BOLT_RING blocks from the landing point at
        // the body's height.
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            // A bolt the entity type fails to create is skipped; the rest of the ring still
            // spawns.
            if (bolt != null) {
                bolt.m_6027_(c.f_82479_ + Math.cos(a) * BOLT_RING, c.f_82480_, c.f_82481_ + Math.sin(a) * BOLT_RING);
                // Ties each bolt to the caster through SpellKillCredit before it is added to the
                // level.
                SpellKillCredit.setBoltCause(bolt, f.caster);
                if (f.doubled) {
                    CursedSteelArmorEvents.markSpellEntity(bolt);
                }
                level.m_7967_(bolt);
            }
        }
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11893_, SoundSource.PLAYERS,
            2.0f, 1.3f);
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 50, 2.0, 0.3, 2.0, 0.15);

        // Gust: push every non-friendly living entity in range (except the body and the caster)
        // horizontally away from the landing point, with a small upward lift.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82400_(GUST_RADIUS),
                e -> e != body && e != f.caster && e.m_6084_()
                    && !WandSummonUtil.isFriendly(e, f.caster)
                    && e.m_20238_(c) <= GUST_RADIUS * GUST_RADIUS)) {
            // Horizontal direction from the landing point to the target, found by zeroing the y
            // part.
            Vec3 out = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            // A target almost exactly on the centre (squared length under 1.0E-4) is pushed along
            // +x instead of normalizing a near-zero vector.
            out = out.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : out.m_82541_();
            // Sets a velocity of 1.5 outward plus 0.4 upward.
            e.m_20256_(out.m_82490_(1.5).m_82520_(0, 0.4, 0));
            e.f_19864_ = true;
        }
    }
}
