/*
 * Sets HolidayEvents.DRINKING_MILK for exactly the span of a milk bucket's finishUsingItem.
 * Holiday code that runs during that call can then tell the call came from drinking milk.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.HolidayEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MilkBucketItem.class)
public abstract class MilkBucketItemHolidayMixin {

    /**
     * HEAD sets the flag before the vanilla body runs, so anything that body triggers sees true.
     */
    @Inject(method = "finishUsingItem", at = @At("HEAD"))
    private void goldswands$milkStart(ItemStack stack, Level level, LivingEntity entity,
                                      CallbackInfoReturnable<ItemStack> cir) {
        HolidayEvents.DRINKING_MILK.set(true);
    }

    /**
     * RETURN clears the flag on the method's normal return, so code running after the drink sees
     * false again.
     */
    @Inject(method = "finishUsingItem", at = @At("RETURN"))
    private void goldswands$milkEnd(ItemStack stack, Level level, LivingEntity entity,
                                    CallbackInfoReturnable<ItemStack> cir) {
        HolidayEvents.DRINKING_MILK.set(false);
    }
}
