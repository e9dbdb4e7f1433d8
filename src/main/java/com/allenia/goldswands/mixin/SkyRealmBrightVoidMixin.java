/*
 * Client-side hooks on the client level data that override two sky values while the client's
 * current level is the Sky Realm. goldswands$inSkyRealm reads the level from the Minecraft client
 * fresh on each call. Each injection either sets its override and returns, or falls through to
 * vanilla when that check is false.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.worldgen.ModDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.LevelHeightAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In the Sky Realm the void below stays bright: the horizon is moved far below the build height
 * and the clear colour is never darkened.
 */
@Mixin(targets = "net.minecraft.client.multiplayer.ClientLevel$ClientLevelData")
public abstract class SkyRealmBrightVoidMixin {

    private static boolean goldswands$inSkyRealm() {
        // A null f_91073_ counts as not being in the Sky Realm, so both hooks fall through to
        // vanilla.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null
                && level.m_46472_() == ModDimensions.SKY_REALM;
    }

    /**
     * For example, if m_141937_() gives -64, the horizon height becomes -10064.0.
     */
    @Inject(method = "getHorizonHeight", at = @At("HEAD"), cancellable = true)
    private void goldswands$noDarkHorizon(LevelHeightAccessor levelHeight,
                                          CallbackInfoReturnable<Double> cir) {
        // 10000 blocks below the minimum build height, out of any player's reach.
        if (goldswands$inSkyRealm()) cir.setReturnValue(levelHeight.m_141937_() - 10000.0D);
    }

    /** Keeps the clear colour at full brightness. */
    @Inject(method = "getClearColorScale", at = @At("HEAD"), cancellable = true)
    private void goldswands$noBottomFade(CallbackInfoReturnable<Float> cir) {
        if (goldswands$inSkyRealm()) cir.setReturnValue(1.0F);
    }
}
