/*
 * Applies frostbite to one living entity. FrostmawBoss is skipped entirely, and the listed boss
 * types are capped at 40 ticks. Slowness and a negative jump effect of that length are granted
 * through ModEffectStacking under two fixed keys, and entities passing m_142079_ also get more
 * frozen ticks.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.IGoldsWandsBoss;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Frostbite: heavy slowness plus jump suppression and freezing. The Frostmaw is
 * immune; other bosses get at most 2 seconds.
 */
public final class Frostbite {

    private Frostbite() {
    }

    public static void apply(LivingEntity t, int ticks) {
        if (t instanceof FrostmawBoss) {
            return;
        }
        // Vanilla bosses are matched by class alongside the mod's boss interface.
        boolean boss = t instanceof IGoldsWandsBoss
                || t instanceof WitherBoss
                || t instanceof ElderGuardian
                || t instanceof Warden
                || t instanceof EnderDragon;
        // Bosses get a capped duration.
        int d = boss ? Math.min(ticks, 40) : ticks;
        // Granted through the stacking registry.
        ModEffectStacking.grant(t, "frostbite_slowness",
                new MobEffectInstance(MobEffects.f_19597_, d, 10)); // Slowness XI
        ModEffectStacking.grant(t, "frostbite_jump",
                new MobEffectInstance(MobEffects.f_19603_, d, -10)); // Jump boost -10
        // Entities that can freeze also get frozen ticks.
        if (t.m_142079_()) {
            // Taking the max means a short frostbite never lowers a larger existing freeze. With
            // m_146891_ at 140 and d at 40, the value becomes 180 unless it is already higher.
            t.m_146917_(Math.max(t.m_146888_(), t.m_146891_() + d));
        }
    }
}
