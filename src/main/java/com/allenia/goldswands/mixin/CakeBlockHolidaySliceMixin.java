/*
 * Calls HolidayEvents.cakeSlice right after CakeBlock.eat has fed the player a slice, so a slice
 * eaten while the holiday applies feeds its extra amount. A player too full to eat gets no slice
 * and no extra.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.HolidayEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CakeBlock.class)
public abstract class CakeBlockHolidaySliceMixin {

    @Inject(method = "eat", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/food/FoodData;eat(IF)V", shift = At.Shift.AFTER))
    private static void goldswands$holidaySlice(LevelAccessor level, BlockPos pos, BlockState state, Player player,
                                                CallbackInfoReturnable<InteractionResult> cir) {
        HolidayEvents.cakeSlice(player);
    }
}
