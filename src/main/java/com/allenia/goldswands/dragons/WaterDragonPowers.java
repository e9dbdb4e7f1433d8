/*
 * Stateless helpers for the water dragon's effects on the world. They turn liquids into solid
 * blocks along a line, freeze a target with two effects granted through ModEffectStacking, run a
 * periodic idle pass for a TameDragon that waters farmland and fights fire, and break blocks along
 * a moving dragon's path. All of them act directly on the level passed in. Callers decide when to
 * run them, and only idle throttles itself.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.IGoldsWandsBoss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The water dragon's element powers.
 */
public final class WaterDragonPowers {

    private WaterDragonPowers() {}

    /** Solidifies liquid blocks around a straight line. */
    public static void freezeLiquidsAlong(ServerLevel level, Vec3 from, Vec3 to) {
        // Samples every 0.7 blocks; with len 1.5 the samples sit at t = 0, 0.7 and 1.4, so the far
        // endpoint is not itself sampled there.
        double len = from.m_82554_(to);
        for (double t = 0; t <= len; t += 0.7) {
            // Math.max keeps the divisor non-zero when from equals to; len is then 0 and the
            // single sample is at from.
            Vec3 p = from.m_165921_(to, t / Math.max(0.001, len));
            BlockPos c = BlockPos.m_274446_(p);
            // Each sample covers a 3x3x3 cube; overlapping cubes revisit blocks, but replaced ones
            // are no longer LiquidBlock and are skipped.
            for (BlockPos at : BlockPos.m_121940_(c.m_7918_(-1, -1, -1), c.m_7918_(1, 1, 1))) {
                BlockState s = level.m_8055_(at);
                if (!(s.m_60734_() instanceof LiquidBlock)) continue;
                FluidState f = s.m_60819_();
                // Fluids in FluidTags.f_13132_ become Blocks.f_50080_ when m_76170_() holds and
                // Blocks.f_50652_ otherwise; every other liquid becomes Blocks.f_50126_.
                BlockState frozen = f.m_205070_(FluidTags.f_13132_)
                        ? (f.m_76170_() ? Blocks.f_50080_ : Blocks.f_50652_).m_49966_()
                        : Blocks.f_50126_.m_49966_();
                level.m_7731_(at, frozen, 3);
            }
        }
    }

    /**
     * Treats the mod's own bosses and three vanilla boss types as bosses.
     */
    private static boolean isBoss(Entity e) {
        return e instanceof IGoldsWandsBoss
                || e instanceof WitherBoss
                || e instanceof EnderDragon
                || e instanceof Warden;
    }

    /** Slows the target and hinders jumping; bosses are affected for a shorter time. */
    public static void freeze(LivingEntity target) {
        // Bosses get 40 ticks and everything else 300, which at 20 ticks per second is 2 versus 15
        // seconds.
        int ticks = isBoss(target) ? 40 : 300;
        ModEffectStacking.grant(
                target, "water_dragon_freeze_slowness",
                new MobEffectInstance(MobEffects.f_19597_, ticks, 10));
        // Same duration as the first grant, but with a negative amplifier of -10 and its own key.
        ModEffectStacking.grant(
                target, "water_dragon_freeze_jump",
                new MobEffectInstance(MobEffects.f_19603_, ticks, -10));
    }

    /** Every 40 ticks: moistens farmland, puts out fire and extinguishes burning entities nearby. */
    public static void idle(ServerLevel level, TameDragon dragon) {
        // Throttled on f_19797_: only calls where it is a multiple of 40 do any work, for example
        // 40, 80 and 120.
        if (dragon.f_19797_ % 40 != 0) return;
        BlockPos at = dragon.m_20183_();

        // Moisten nearby farmland to full.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-6, -4, -6), at.m_7918_(6, 2, 6))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof FarmBlock
                    && s.m_61143_(FarmBlock.f_53243_) < 7) {
                level.m_7731_(p, s.m_61124_(FarmBlock.f_53243_, 7), 2);
                level.m_8767_(ParticleTypes.f_123769_,
                        p.m_123341_() + 0.5, p.m_123342_() + 1.05, p.m_123343_() + 0.5, 3, 0.3D, 0, 0.3D, 0);
            }
        }

        // Put out nearby fire blocks.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-10, -6, -10), at.m_7918_(10, 6, 10))) {
            BlockState s = level.m_8055_(p);
            if (s.m_204336_(BlockTags.f_13076_)) {
                level.m_7471_(p, false);
                level.m_8767_(ParticleTypes.f_123762_,
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 6, 0.2D, 0.2D, 0.2D, 0.01D);
                level.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.5f, 1.4f);
            }
        }

        // Extinguish burning entities nearby.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, dragon.m_20191_().m_82400_(10), Entity::m_6060_)) {
            e.m_20095_();
            level.m_8767_(ParticleTypes.f_123769_,
                    e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 10, 0.3D, 0.4D, 0.3D, 0);
        }
    }

    /**
     * Smashes ice and snow in the dragon's flight path.
     */
    public static void breakIceAndSnow(ServerLevel level, Entity dragon) {
        // Motion whose m_82556_ is under 0.0025 breaks nothing.
        if (dragon.m_20184_().m_82556_() < 0.0025) return; // needs to be moving
        // The dragon's bounds are grown by 0.6 and stretched by its current motion through
        // m_82383_, so the box covers the flight path.
        AABB box = dragon.m_20191_().m_82400_(0.6).m_82383_(dragon.m_20184_());
        for (BlockPos p : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState s = level.m_8055_(p);
            if (s.m_204336_(BlockTags.f_13047_)
                    || s.m_204336_(BlockTags.f_144279_)
                    || s.m_60713_(Blocks.f_50125_)
                    || s.m_60713_(Blocks.f_152499_)) {
                // Blocks in either tag, or either listed block, are destroyed with false passed to
                // m_46961_.
                level.m_46961_(p, false);
            }
        }
    }
}
