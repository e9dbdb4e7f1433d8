/*
 * Mixin invoker interface: casting a MobEffectInstance to it calls the private tickDownDuration
 * directly. Mixin supplies the implementation and passes the int result through unchanged.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link MobEffectInstance}'s {@code tickDownDuration()}, which counts an effect's
 * duration down by one step.
 */
@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceTickDownInvoker {
    @Invoker("tickDownDuration")
    int goldswands$tickDownDuration();
}
