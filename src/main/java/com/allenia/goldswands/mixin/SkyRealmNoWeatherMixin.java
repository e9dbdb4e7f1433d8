/*
 * Overrides Level.getRainLevel at its head to return 0 for any partial tick whenever the level's
 * key is ModDimensions.SKY_REALM. Other levels fall through to vanilla.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.worldgen.ModDimensions;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No rain in the Sky Realm.
 */
@Mixin(Level.class)
public abstract class SkyRealmNoWeatherMixin {

    /** The rain level always reads zero in the Sky Realm. */
    @Inject(method = "getRainLevel", at = @At("HEAD"), cancellable = true)
    private void goldswands$noSkyRealmRain(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Only the value returned here changes; the level's stored weather state is never touched.
        if (((Level) (Object) this).m_46472_() == ModDimensions.SKY_REALM) {
            cir.setReturnValue(0.0F);
        }
    }
}
