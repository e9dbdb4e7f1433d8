/*
 * While SeasonState.clientNewYears is set, makes firework rockets report that they have an
 * explosion, so rockets without one still burst.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.SeasonState;

import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FireworkRocketEntity.class)
public abstract class FireworkRocketEntityNewYearMixin {

    @Inject(method = "hasExplosion", at = @At("RETURN"), cancellable = true)
    private void goldswands$newYearsBurst(CallbackInfoReturnable<Boolean> cir) {
        FireworkRocketEntity self = (FireworkRocketEntity) (Object) this;
        // Only a false vanilla result is overridden, and only when self.m_9236_().m_5776_() is
        // true and the season flag is set. A rocket that already has an explosion keeps its
        // vanilla answer.
        if (!cir.getReturnValueZ() && self.m_9236_().m_5776_() && SeasonState.clientNewYears) {
            cir.setReturnValue(true);
        }
    }
}
