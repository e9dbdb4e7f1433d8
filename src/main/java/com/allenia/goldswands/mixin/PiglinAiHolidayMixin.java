/*
 * Replaces the result of PiglinAi.isWearingGold before vanilla's own check runs. It answers true
 * for any Player whose level is accepted by SeasonState.holidayAppliesIn. Anything else falls
 * through to vanilla.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.SeasonState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While a holiday applies in their level, players read as gold-wearing to piglins. */
@Mixin(PiglinAi.class)
public abstract class PiglinAiHolidayMixin {

    @Inject(method = "isWearingGold", at = @At("HEAD"), cancellable = true)
    private static void goldswands$holidayNeutral(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Non-player living entities never get the override, even in a holiday level, and keep
        // vanilla's answer.
        if (entity instanceof Player && SeasonState.holidayAppliesIn(entity.m_9236_())) {
            cir.setReturnValue(true);
        }
    }
}
