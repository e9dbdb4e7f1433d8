/*
 * Hides rain on the client while EcholocationClientEvents.isActive is true, using two hooks: one
 * on the precipitation render pass and one on the particle spawns in tickRain. Both hooks query
 * the same flag on every call and cache nothing. Rain therefore reappears on the first frame or
 * tick after echolocation ends.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.client.EcholocationClientEvents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides rain and rain splash particles while Echolocation is active.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererEcholocationRainMixin {

    /** Skips rendering of rain and snow. */
    @Inject(method = "renderSnowAndRain", at = @At("HEAD"), cancellable = true)
    private void goldswands$hideRainWhileEcholocating(LightTexture lightTexture, float partialTick,
                                                      double camX, double camY, double camZ,
                                                      CallbackInfo ci) {
        // Cancelling at HEAD skips the entire render method for this frame, not just part of it.
        if (EcholocationClientEvents.isActive()) {
            ci.cancel();
        }
    }

    /** Drops the splash particles spawned by tickRain. */
    @Redirect(method = "tickRain",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;"
                            + "addParticle(Lnet/minecraft/core/particles/ParticleOptions;"
                            + "DDDDDD)V"),
            require = 0)
    private void goldswands$noRainSplashWhileEcholocating(ClientLevel level,
                                                          ParticleOptions particle,
                                                          double x, double y, double z,
                                                          double dx, double dy, double dz) {
        // The redirect replaces each matched addParticle call in tickRain. When echolocation is
        // inactive, it must forward the exact same arguments through m_7106_, or splashes would
        // disappear for good. require = 0 lets the mixin apply even when no matching call site is
        // found, in which case splashes are simply not filtered.
        if (!EcholocationClientEvents.isActive()) {
            level.m_7106_(particle, x, y, z, dx, dy, dz);
        }
    }
}
