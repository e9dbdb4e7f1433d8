/*
 * Forces the client to show an illusion's true target as glowing by answering
 * shouldEntityAppearGlowing before its vanilla checks run.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.client.IllusionSight;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftIllusionGlowMixin {

    /** The true target of an illusion always appears glowing. */
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void goldswands$illusionTrueTarget(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Only a positive match is overridden. For every other entity, the vanilla method still
        // decides.
        if (IllusionSight.isTrueTarget(entity)) {
            cir.setReturnValue(true);
        }
    }
}
