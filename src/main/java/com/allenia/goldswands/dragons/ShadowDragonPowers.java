/*
 * Server-side helpers for shadow dragon behaviour. sonicBoom draws a particle line and hurts every
 * eligible entity whose box the segment crosses; SculkDragonBoss calls it with a spare filter.
 * wither applies a timed effect. seekShade and playWithSound are throttled hooks for a tame dragon
 * that probe random nearby blocks: the first steers the dragon toward darker air, the second
 * sounds the first sound block it finds. Both gate on the dragon's tick counter, so they can be
 * called every tick.
 */
package com.allenia.goldswands.dragons;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Behaviour for the shadow dragons: the sonic boom line attack, wither bites,
 * seeking darker spots, and making nearby sound blocks play.
 */
public final class ShadowDragonPowers {
    private ShadowDragonPowers() {
    }

    /**
     * Fires a sonic boom along a line, hurting and knocking back every living
     * entity it crosses except the source, the attacker and spared ones.
     */
    public static void sonicBoom(ServerLevel level, Entity source, Entity attacker,
                                 Vec3 from, Vec3 dir, double range, float damage,
                                 Predicate<LivingEntity> spare) {
        // dir is scaled by range, so callers must pass a unit vector; SculkDragonBoss passes a
        // normalized aim.
        Vec3 to = from.m_82549_(dir.m_82490_(range));
        // One particle is drawn per block, starting 1 block out and stopping short of range, so a
        // range of 10.5 gives 10 particles.
        for (double t = 1.0; t < range; t += 1.0) {
            Vec3 p = from.m_82549_(dir.m_82490_(t));
            level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        level.m_5594_(null, BlockPos.m_274446_(from), SoundEvents.f_215771_,
                SoundSource.NEUTRAL, 2.0f, 1.0f);
        // The broad query uses the segment's bounds grown by 1.5, and an entity must pass the
        // filter, which excludes the source, the attacker and spared entities.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.5),
                candidate -> candidate.m_6084_() && candidate != source && candidate != attacker
                        && !spare.test(candidate))) {
            // The precise test requires the segment to cross the entity's box grown by 0.8;
            // otherwise the entity sits inside the broad box but off the line.
            if (e.m_20191_().m_82400_(0.8).m_82371_(from, to).isEmpty()) {
                continue;
            }
            e.m_6469_(level.m_269111_().m_269285_(attacker), damage);
            // Knockback follows the boom's horizontal direction at 1.2 times its components, plus
            // a fixed 0.3 on Y whatever the aim.
            e.m_5997_(dir.f_82479_ * 1.2, 0.3, dir.f_82481_ * 1.2);
            e.f_19864_ = true;
        }
    }

    /** What shadow bites leave behind: the wither. */
    public static void wither(LivingEntity target, Entity by) {
        // The effect lasts 100 ticks at amplifier 1 and is attributed to by.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 100, 1), by);
    }

    /**
     * Every 60 ticks a tame shadow dragon that isn't sitting and stands in
     * light above 6 moves toward a darker air block nearby.
     */
    public static void seekShade(ServerLevel level, TameDragon dragon) {
        if (dragon.f_19797_ % 60 != 0 || dragon.m_21827_()) {
            return;
        }
        int here = level.m_46803_(dragon.m_20183_());
        if (here <= 6) {
            return;
        }
        BlockPos best = null;
        // A spot must be at least 3 light levels darker than here to qualify: at light 10 the bar
        // starts at 8, so only 7 or lower wins. Each better find lowers the bar, so the darkest
        // spot probed is kept.
        int bestLight = here - 2;
        for (int i = 0; i < 24; i++) {
            // 24 probes are made within 8 blocks horizontally and 3 vertically of the dragon.
            BlockPos p = dragon.m_20183_().m_7918_(level.f_46441_.m_188503_(17) - 8,
                    level.f_46441_.m_188503_(7) - 3, level.f_46441_.m_188503_(17) - 8);
            // Only air blocks count, so the target is somewhere the dragon can occupy.
            if (level.m_8055_(p).m_60795_()) {
                int light = level.m_46803_(p);
                if (light < bestLight) {
                    bestLight = light;
                    best = p;
                }
            }
        }
        if (best != null) {
            // The dragon heads for the centre of the chosen block at speed 0.8; if no darker spot
            // turned up, its movement is left alone.
            dragon.m_21566_().m_6849_(best.m_123341_() + 0.5, best.m_123342_() + 0.5, best.m_123343_() + 0.5, 0.8);
        }
    }

    /**
     * Every 100 ticks, if a sound block is close — a note block (played),
     * a bell (rung), amethyst (chimed), or a sculk sensor or shrieker
     * (a game event at it) — the dragon makes it sound and looks at it.
     */
    public static void playWithSound(ServerLevel level, TameDragon dragon) {
        if (dragon.f_19797_ % 100 != 0) {
            return;
        }
        for (int tries = 0; tries < 24; tries++) {
            BlockPos p = dragon.m_20183_().m_7918_(level.f_46441_.m_188503_(17) - 8,
                    level.f_46441_.m_188503_(9) - 4, level.f_46441_.m_188503_(17) - 8);
            BlockState s = level.m_8055_(p);
            // This starts true and is cleared only in the final else, so any matched block type
            // counts as played.
            boolean played = true;
            if (s.m_60734_() instanceof NoteBlock) {
                // Sends block event 0 with parameter 0 for the note block type at the probed
                // position.
                level.m_7696_(p, Blocks.f_50065_, 0, 0);
            } else if (s.m_60734_() instanceof BellBlock bell) {
                // The bell is struck from a random horizontal direction.
                bell.m_152188_(dragon, level, p,
                        Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_));
            } else if (s.m_60734_() instanceof AmethystBlock || s.m_60734_() instanceof AmethystClusterBlock) {
                // Pitch is random between 0.5 and 1.5.
                level.m_5594_(null, p, SoundEvents.f_144243_, SoundSource.BLOCKS,
                        1.0f, 0.5f + level.f_46441_.m_188501_());
            } else if (s.m_60734_() instanceof SculkSensorBlock || s.m_60734_() instanceof SculkShriekerBlock) {
                level.m_142346_(dragon, GameEvent.f_223696_, p);
            } else {
                played = false;
            }
            if (played) {
                // One particle is placed just above the sounded block, with a random speed from 0
                // to 1 as its last argument.
                level.m_8767_(ParticleTypes.f_123758_, p.m_123341_() + 0.5, p.m_123342_() + 1.2, p.m_123343_() + 0.5,
                        1, 0, 0, 0, level.f_46441_.m_188500_());
                dragon.m_21563_().m_24964_(Vec3.m_82512_(p));
                // Stops after the first block that sounds, so at most one block plays per 100-tick
                // window.
                return;
            }
        }
    }
}
