/*
 * Changes how the effect MobEffects.f_19606_ reduces damage inside getDamageAfterMagicAbsorb. It
 * redirects that method's Math.max(float, float) call and also captures the outer method's source
 * and damage arguments.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.effects.ResistanceCurve;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LivingEntity.class)
public abstract class LivingEntityResistanceCurveMixin {

    @Redirect(method = "getDamageAfterMagicAbsorb",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"))
    private float goldswands$resistanceCurve(float vanillaResult, float zero,
                                             DamageSource source, float damage) {
        LivingEntity self = (LivingEntity) (Object) this;
        MobEffectInstance resistance = self.m_21124_(MobEffects.f_19606_);
        // Without the effect, the vanilla clamp is reproduced exactly, so the vanilla result
        // passes through.
        if (resistance == null) {
            return Math.max(vanillaResult, zero);
        }
        // The vanilla result is discarded, and the raw incoming damage is rescaled by
        // ResistanceCurve.damageMultiplier for the amplifier from m_19564_. For example, damage 10
        // with a returned multiplier of 0.6 gives 6. A negative product is clamped to 0.
        return Math.max(damage * ResistanceCurve.damageMultiplier(resistance.m_19564_()), 0f);
    }
}
