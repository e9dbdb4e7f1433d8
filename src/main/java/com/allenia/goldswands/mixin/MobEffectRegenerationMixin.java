/*
 * Hooks every MobEffect's per-tick application and takes over only for regeneration at amplifier 6
 * or higher. Every other effect, and regeneration at lower amplifiers, runs vanilla unchanged.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Strong regeneration: from amplifier 6 upward, regeneration heals {@code amplifier - 4} health
 * per effect tick instead of vanilla's single point.
 */
@Mixin(MobEffect.class)
public abstract class MobEffectRegenerationMixin {

    @Inject(method = "applyEffectTick", at = @At("HEAD"), cancellable = true)
    private void goldswands$strongRegeneration(LivingEntity entity,
                                               int amplifier, CallbackInfo ci) {
        // The identity check against MobEffects.f_19605_ selects the effect. At amplifier 5 or
        // below the hook returns and vanilla runs.
        if ((Object) this != MobEffects.f_19605_ || amplifier < 6) return;
        // Amplifier 6→2hp, 7→3hp, 8→4hp, 9→5hp …
        if (entity.m_21223_() < entity.m_21233_()) {
            entity.m_5634_(amplifier - 4);
        }
        // The hook cancels even when health is already full, so vanilla's own heal never runs on
        // top. For example, amplifier 7 heals exactly 3.
        ci.cancel();
    }
}
