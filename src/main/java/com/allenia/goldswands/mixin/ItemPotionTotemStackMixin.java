/*
 * Sets the maximum stack size to 16 for every PotionItem and for Items.f_42747_, answering
 * getMaxStackSize before its vanilla body runs.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemPotionTotemStackMixin {

    @Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
    private void goldswands$stackPotionsAndTotems(CallbackInfoReturnable<Integer> cir) {
        Object self = this;
        // The mixin instance is the Item itself, so the test matches any PotionItem subclass or
        // that exact registered instance. Every other item keeps its vanilla limit.
        if (self instanceof PotionItem || self == Items.f_42747_) {
            cir.setReturnValue(16);
        }
    }
}
