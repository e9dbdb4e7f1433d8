/*
 * Runs every thunder cloud the wand creates, with one shared static list of storms carrying state
 * from one server tick to the next. start resolves the aim point, adds a Storm seven blocks above
 * it and plays a sound. At the end of each server tick, every storm re-resolves its caster's aim
 * and slides toward it. It then draws particles, pushes the living entities in the box below it
 * downward and, every STRIKE_EVERY ticks, passes those same entities to strike to pick a bolt
 * target. A storm is dropped once its caster is gone or its end tick is reached.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.WandSummonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * <strong>Wand of Thunderhead</strong>. You point to a spot and a thunder cloud forms above it and follows
 * the caster's aim for 10s: it pushes everything beneath it downward and strikes it with lightning. The cloud
 * slides toward the aim point at a capped speed, so it lags behind quick changes of aim.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ThunderheadEvents {

    /**
     * Length in blocks of the aim ray; when it hits nothing, the cloud settles over the surface
     * below the ray's far end.
     */
    private static final double AIM_RANGE = 40.0;
    /** 10 seconds. */
    private static final int DURATION_TICKS = 10 * 20;
    /** Ticks between lightning strikes. */
    private static final int STRIKE_EVERY = 15;
    /** Horizontal radius of the storm. */
    private static final double RADIUS = 4.0;
    /** Cloud height above the ground the aim point resolves to. */
    private static final double HEIGHT_ABOVE_GROUND = 7.0;
    /** Max blocks/tick the cloud slides toward its aim spot. */
    private static final double FOLLOW_SPEED = 0.4;
    /** A storm-grey dust colour for the cloud. */
    private static final DustParticleOptions STORM_GREY =
            new DustParticleOptions(new Vector3f(0.35f, 0.35f, 0.40f), 2.5f);

    /** One live storm. {@code centre} is the cloud position (above the ground the aim point resolved to). */
    private static final class Storm {
        /**
         * The caster is also the aim source for every tick's follow step, and is excluded from the
         * push and from bolt targets.
         */
        final Player caster;
        Vec3 centre;
        /**
         * Absolute game time at which the storm is dropped, not a countdown.
         */
        final long endTick;
        /**
         * Captured once at start, so the bolt marking stays fixed for the storm's life even if the
         * cursed-steel state changes later.
         */
        final boolean doubled;
        /**
         * Counts ticks this storm has been processed; it drives the every-other-tick particles and
         * the strike cadence.
         */
        int ticks;

        Storm(Player caster, Vec3 centre, long endTick, boolean doubled) {
            this.caster = caster;
            this.centre = centre;
            this.endTick = endTick;
            this.doubled = doubled;
        }
    }

    /** Live storms, so several clouds can hang over different places at once. */
    private static final List<Storm> STORMS = new ArrayList<>();

    private ThunderheadEvents() {
    }

    /** Begin a storm over the spot the caster aims at. */
    public static void start(ServerLevel level, Player player) {
        Vec3 ground = aimPoint(level, player);
        // The end tick is now plus the duration after CursedSteelState.scaleDuration, so any
        // change to the duration applies only to storms started afterward.
        STORMS.add(new Storm(player, ground.m_82520_(0, HEIGHT_ABOVE_GROUND, 0),
                level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS),
                CursedSteelState.isActive()));
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_12090_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /** The point the caster is aiming at (surface hit), or the surface below the end of reach if nothing is hit. */
    private static Vec3 aimPoint(ServerLevel level, Player player) {
        // Aim from the caster's Mage body's eye when it has one, otherwise from the player's own eye.
        LivingEntity body = MageEntity.bodyOf(player);
        // Only the eye position comes from the body; the look direction on the next line is always
        // the player's own.
        Vec3 eye = body instanceof Player ? player.m_146892_() : body.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(AIM_RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A block hit returns the exact hit location, so the cloud sits seven blocks above the
        // struck face.
        if (hit.m_6662_() == HitResult.Type.BLOCK) return hit.m_82450_();
        // Nothing hit: drop to the surface height under the far end of the ray, if it is above the world floor.
        BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274446_(end));
        // If the heightmap top is not above the world's minimum height, for example over an empty
        // column, the ray end's own Y is kept instead.
        return new Vec3(end.f_82479_, top.m_123342_() > level.m_141937_() ? top.m_123342_() : end.f_82480_,
                end.f_82481_);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || STORMS.isEmpty()) return;

        Iterator<Storm> it = STORMS.iterator();
        while (it.hasNext()) {
            Storm s = it.next();
            // Game time is read from the caster's current level, and a dead or removed caster ends
            // the storm on the next tick.
            if (!s.caster.m_6084_() || !(s.caster.m_9236_() instanceof ServerLevel level)
                    || level.m_46467_() >= s.endTick) {
                it.remove();
                continue;
            }
            // Incremented after the removal check, so the first processed tick is 1 and strikes
            // land on ticks 15, 30, 45 and so on. With an unscaled 200-tick life, that gives 13
            // strikes.
            s.ticks++;

            // The cloud creeps toward the aim spot at a capped speed.
            Vec3 wanted = aimPoint(level, s.caster).m_82520_(0, HEIGHT_ABOVE_GROUND, 0);
            Vec3 delta = wanted.m_82546_(s.centre);
            // Caps the step length. For a target 2 blocks away, delta is normalised and scaled to
            // 0.4, so the cloud needs 5 ticks to arrive.
            if (delta.m_82553_() > FOLLOW_SPEED) delta = delta.m_82541_().m_82490_(FOLLOW_SPEED);
            s.centre = s.centre.m_82549_(delta);

            // Storm cloud: dark dust + dripping rain.
            if (s.ticks % 2 == 0) {
                level.m_8767_(STORM_GREY, s.centre.f_82479_, s.centre.f_82480_, s.centre.f_82481_, 12,
                        RADIUS * 0.6, 0.4, RADIUS * 0.6, 0);
                level.m_8767_(ParticleTypes.f_123796_, s.centre.f_82479_, s.centre.f_82480_, s.centre.f_82481_, 4,
                        RADIUS * 0.5, 0.3, RADIUS * 0.5, 0.01);
            }

            // The box is 8 by 8 blocks and reaches from the cloud down to 10 blocks below it,
            // which is 3 blocks under the resolved ground height.
            AABB under = new AABB(s.centre.f_82479_ - RADIUS, s.centre.f_82480_ - HEIGHT_ABOVE_GROUND - 3,
                    s.centre.f_82481_ - RADIUS, s.centre.f_82479_ + RADIUS, s.centre.f_82480_,
                    s.centre.f_82481_ + RADIUS);
            // Skips the caster, the caster's Mage body, entities the caster counts as friendly,
            // and players in creative or spectator mode.
            List<LivingEntity> beneath = level.m_6443_(LivingEntity.class, under,
                    e -> e.m_6084_() && e != s.caster && e != MageEntity.bodyOf(s.caster)
                            && !WandSummonUtil.isFriendly(e, s.caster)
                            && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())));

            // Push everything under the cloud downward.
            for (LivingEntity e : beneath) {
                Vec3 v = e.m_20184_();
                // Only entities falling slower than 0.3 blocks per tick, or rising, are changed;
                // faster fallers keep their speed, and horizontal motion is kept.
                if (v.f_82480_ > -0.3) {
                    e.m_20334_(v.f_82479_, -0.3, v.f_82481_);
                    e.f_19864_ = true;
                }
            }

            // Uses this tick's filtered list, so bolts obey the same exclusions as the push.
            if (s.ticks % STRIKE_EVERY == 0) strike(level, s, beneath);
        }
    }

    /** Fire one lightning bolt at a random target under the cloud (or a random ground spot if empty). */
    private static void strike(ServerLevel level, Storm s, List<LivingEntity> beneath) {
        Vec3 at;
        if (!beneath.isEmpty()) {
            // Every entity in the list has an equal chance, and the bolt lands at its feet
            // position.
            at = beneath.get(level.f_46441_.m_188503_(beneath.size())).m_20182_();
        } else {
            // No one underneath: strike a random ground spot inside the area.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // The distance is uniform along the radius rather than over the area, so empty-area
            // strikes land closer to the centre more often.
            double dist = level.f_46441_.m_188500_() * RADIUS;
            Vec3 spot = new Vec3(s.centre.f_82479_ + Math.cos(angle) * dist, s.centre.f_82480_,
                    s.centre.f_82481_ + Math.sin(angle) * dist);
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274446_(spot));
            // Takes the lower of the surface and the cloud height, so a surface above the cloud
            // never lifts the bolt over it.
            at = new Vec3(spot.f_82479_, Math.min(top.m_123342_(), s.centre.f_82480_), spot.f_82481_);
        }
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) return;
        bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Ties the bolt to the caster for kill credit before it is added to the level.
        SpellKillCredit.setBoltCause(bolt, s.caster);
        if (s.doubled) CursedSteelArmorEvents.markSpellEntity(bolt);
        level.m_7967_(bolt);
    }
}
