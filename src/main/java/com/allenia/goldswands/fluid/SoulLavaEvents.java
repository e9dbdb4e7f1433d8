/*
 * Applies Wither II for 300 ticks to a living entity that is in soul lava, on the server only, and
 * grants it through ModEffectStacking under the soul_lava_wither source key. Entities with no soul
 * lava height are left alone, as are tame dragons whose isSoul is true and entities riding such a
 * dragon.
 */
package com.allenia.goldswands.fluid;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SoulLavaEvents {

    private static final int WITHER_AMPLIFIER = 1; // Wither II (amplifier 0-indexed)
    private static final int WITHER_DURATION_TICKS = 300;
    private static final String SOURCE = "soul_lava_wither";

    public static void applySoulLava(Entity entity) {
        // Client-side calls return at once, so only the server grants the effect.
        if (entity.m_9236_().m_5776_()) return;

        if (entity instanceof LivingEntity living) {
            if (living.getFluidTypeHeight(ModFluids.SOUL_LAVA_TYPE.get()) <= 0) return;

            // tame Soul dragons and entities riding one are immune to soul lava
            if (living instanceof TameDragon d && d.isSoul()) return;
            if (living.m_20202_() instanceof TameDragon d && d.isSoul()) return;

            ModEffectStacking.grant(living, SOURCE,
                    new MobEffectInstance(MobEffects.f_19615_, WITHER_DURATION_TICKS, WITHER_AMPLIFIER));
        }
    }
}
