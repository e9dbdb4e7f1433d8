/*
 * Cancels LightningBolt.spawnFire at its head whenever the bolt's level satisfies ShopWorld.is,
 * whatever the int argument is. Strikes in other levels place fire as vanilla does.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.economy.pwarp.ShopWorld;

import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lightning never starts fires in the shop world.
 */
@Mixin(LightningBolt.class)
public abstract class ShopWorldLightningFireMixin {

    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void goldswands$noShopFire(int extra, CallbackInfo ci) {
        if (ShopWorld.is(((LightningBolt) (Object) this).m_9236_())) {
            ci.cancel();
        }
    }
}
