/*
 * Adjusts two Biome answers after vanilla has computed them. For biomes that SeasonState.snowBiome
 * selects, hasPrecipitation is forced to true and warmEnoughToRain is forced to false.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.SeasonState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Season-gated snow: biomes that {@link SeasonState#snowBiome} selects get
 * precipitation and count as too cold for rain, so they snow.
 */
@Mixin(Biome.class)
public abstract class BiomeHolidaySnowMixin {

    @Inject(method = "hasPrecipitation", at = @At("RETURN"), cancellable = true)
    private void goldswands$holidayPrecipitation(CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is overridden, so biomes that already have precipitation never
        // consult SeasonState.
        if (!cir.getReturnValueZ() && SeasonState.snowBiome((Biome) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "warmEnoughToRain", at = @At("RETURN"), cancellable = true)
    private void goldswands$holidayCold(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // This only ever flips true to false; an already-cold answer is left as is, and the
        // position is not consulted.
        if (cir.getReturnValueZ() && SeasonState.snowBiome((Biome) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
