/*
 * Server-side helpers that damage with, and draw, lightning for the dragons. chain hops from a
 * first target, calling bolt for each hop's visuals and then choosing the next nearest eligible
 * entity. idle probes random nearby blocks and hands the first redstone component to bolt and
 * ChainLightningEvents.zapRedstone. firstAlong finds the closest entity that a straight segment
 * passes through, for callers that need a first target. All randomness comes from the level's
 * random source.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.items.ChainLightningEvents;
import com.allenia.goldswands.items.LightningTomeItem;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Behaviour for the lightning dragons: chained bolts between living entities,
 * the particle bolt itself, idle zaps of nearby redstone components, and a
 * line search for the first living entity in a direction.
 */
public final class LightningDragonPowers {
    private LightningDragonPowers() {
    }

    /** Pale yellow dust used to draw the bolts. */
    public static final DustParticleOptions SPARK =
            new DustParticleOptions(new Vector3f(1.0f, 0.95f, 0.35f), 1.2f);

    /** Chain range between hops / targets. */
    private static final double BOUNCE = 7.0;
    /** Maximum number of targets in one chain. */
    private static final int HOPS = 4;

    /**
     * Arcs a chain from {@code first} to the nearest not yet hit living entity,
     * drawing a bolt per hop.
     */
    public static void chain(ServerLevel level, Entity dragon, @Nullable Entity owner,
                             Vec3 from, LivingEntity first, float damage,
                             Predicate<LivingEntity> spare) {
        // Records every entity struck so far, so the search below never picks the same one twice;
        // with HOPS at 4, a chain hits at most four distinct entities.
        Set<LivingEntity> hit = new HashSet<>();
        LivingEntity current = first;
        Vec3 start = from;
        for (int i = 0; i < HOPS && current != null; i++) {
            bolt(level, start, current.m_146892_());
            // The damage source names the owner as responsible when one exists and falls back to
            // the dragon itself.
            current.m_6469_(dragon.m_269291_().m_269104_(dragon, owner != null ? owner : dragon),
                    damage);
            hit.add(current);
            // The next hop starts where the current one ended, so the bolts form a connected
            // zigzag.
            start = current.m_146892_();
            // This is copied into an effectively final local because the lambda and comparator
            // below need the entity just struck, while current gets reassigned.
            LivingEntity strike = current;
            // Candidates lie within BOUNCE (7 blocks) of the struck entity's box and must be live,
            // not yet hit, not the dragon or owner, and not spared. The closest by squared
            // distance wins, and when none is found the loop ends early.
            current = level.m_6443_(LivingEntity.class,
                            strike.m_20191_().m_82400_(BOUNCE),
                            e -> e.m_6084_() && !hit.contains(e) && e != dragon && e != owner
                                    && !spare.test(e)).stream()
                    .min(Comparator.comparingDouble(e -> e.m_20280_(strike)))
                    .orElse(null);
        }
        // Only one sound plays per chain, at the starting point, however many hops landed.
        level.m_5594_(null, BlockPos.m_274446_(from), SoundEvents.f_12089_,
                SoundSource.NEUTRAL, 0.8f, 1.5f);
    }

    public static void bolt(ServerLevel level, Vec3 start, Vec3 end) {
        double len = start.m_82554_(end);
        // Points are placed every 0.4 blocks along the segment, so a 4-block bolt gets about 11 of
        // them (t = 0, 0.4 … 4.0, subject to floating-point rounding).
        for (double t = 0; t <= len; t += 0.4) {
            // Math.max guards the division when start and end coincide: len is then 0, the loop
            // runs once at t = 0 and the fraction stays 0. Each point is jittered by up to 0.15 on
            // every axis.
            Vec3 p = start.m_165921_(end, t / Math.max(0.001, len))
                    .m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.3,
                            (level.f_46441_.m_188500_() - 0.5) * 0.3,
                            (level.f_46441_.m_188500_() - 0.5) * 0.3);
            level.m_8767_(SPARK, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            // Roughly one point in four also gets a second particle type.
            if (level.f_46441_.m_188503_(4) == 0) {
                level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Every 100 ticks the tame dragon looks for a redstone component nearby
     * and, if it finds one, zaps it with a bolt.
     */
    public static void idle(ServerLevel level, TameDragon dragon) {
        // This runs only on ticks divisible by 100 by the dragon's tick counter, so callers may
        // invoke it every tick.
        if (dragon.f_19797_ % 100 != 0) {
            return;
        }
        BlockPos at = dragon.m_20183_();
        // It makes up to 24 random probes within 8 blocks horizontally and 4 vertically; if
        // nothing is found, it simply waits for the next 100-tick window.
        for (int tries = 0; tries < 24; tries++) {
            BlockPos p = at.m_7918_(level.f_46441_.m_188503_(17) - 8,
                    level.f_46441_.m_188503_(9) - 4, level.f_46441_.m_188503_(17) - 8);
            if (LightningTomeItem.isRedstoneComponent(level.m_8055_(p))) {
                bolt(level, dragon.m_146892_(), Vec3.m_82512_(p));
                ChainLightningEvents.zapRedstone(level, p);
                return;
            }
        }
    }

    /** Nearest living entity whose slightly inflated box the segment crosses. */
    @Nullable
    public static LivingEntity firstAlong(ServerLevel level, Vec3 from, Vec3 dir,
                                           double range, Predicate<LivingEntity> ok) {
        // The segment end is from plus dir scaled by range, so dir must be a unit vector for range
        // to mean blocks.
        Vec3 to = from.m_82549_(dir.m_82490_(range));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(2.0), ok::test)) {
            if (e.m_20191_().m_82400_(1.0).m_82371_(from, to).isEmpty()) {
                continue;
            }
            // Distance is squared and measured from the segment start, so the entity nearest the
            // caster wins, not the one nearest the line.
            double d = e.m_20238_(from);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }
}
