/*
 * Changes two WitherSkull behaviours at HEAD. getInertia always returns 1.0, so the skull keeps
 * its speed rather than slowing each tick. hurt asks BedrockWitherSkulls.tryDeflect first and
 * reports the hit as handled when a deflection happens.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.BedrockWitherSkulls;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.WitherSkull;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Constant-speed wither skulls, and deflection of blue skulls when hit. */
@Mixin(WitherSkull.class)
public abstract class WitherSkullBedrockMixin {

    @Inject(method = "getInertia", at = @At("HEAD"), cancellable = true)
    private void goldswands$constantSpeed(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(1.0f);
    }

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void goldswands$deflectBlueSkull(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        WitherSkull self = (WitherSkull) (Object) this;
        // When tryDeflect returns false, nothing is cancelled and vanilla hurt handling runs as
        // usual.
        if (BedrockWitherSkulls.tryDeflect(self, source)) {
            cir.setReturnValue(true);
        }
    }
}
