/*
 * Runs SoulLavaEvents.applySoulLava on every entity once per baseTick.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.fluid.SoulLavaEvents;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class EntitySoulLavaBurnMixin {
    /**
     * TAIL puts the call after the vanilla baseTick body, so the vanilla code earlier in that
     * method cannot overwrite whatever applySoulLava changes during the same tick.
     */
    @Inject(method = "baseTick", at = @At("TAIL"))
    private void goldswands$soulLavaBurn(CallbackInfo ci) {
        SoulLavaEvents.applySoulLava((Entity) (Object) this);
    }
}
