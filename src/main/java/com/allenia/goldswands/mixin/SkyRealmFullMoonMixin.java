/*
 * Forces the moon phase to 0, whatever the day time, for any DimensionType where both checks below
 * hold. Other types fall through to vanilla's phase.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionType.class)
public abstract class SkyRealmFullMoonMixin {

    /**
     * A perpetual full moon (phase 0) for dimension types that pass both checks below.
     */
    @Inject(method = "moonPhase", at = @At("HEAD"), cancellable = true)
    private void goldswands$skyRealmFullMoon(long dayTime, CallbackInfoReturnable<Integer> cir) {
        DimensionType self = (DimensionType) (Object) this;
        // The test uses only the type's own two flags and never a dimension key, so every type
        // with both set gets the full moon.
        if (self.m_63967_() && self.f_223549_()) {
            cir.setReturnValue(0);
        }
    }
}
