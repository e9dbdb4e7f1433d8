/*
 * Hooks applyEffects in BeaconBlockEntity and swaps the range value at the moment it is first
 * stored in a local. Effects are then applied using whatever BeaconRange.range returns.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.block.BeaconRange;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces the range a beacon applies its effects in with the one
 * {@link BeaconRange} computes from the level, position and pyramid tier;
 * vanilla's range is handed over as the fallback.
 */
@Mixin(BeaconBlockEntity.class)
public abstract class BeaconBlockEntityRangeMixin {
    /**
     * ordinal 0 targets the first double local stored in applyEffects. Its freshly computed value
     * arrives as vanillaRange, and the method's own arguments are captured after it so that level,
     * position and tier can be passed on.
     */
    @ModifyVariable(method = "applyEffects", at = @At("STORE"), ordinal = 0)
    private static double goldswands$materialRange(double vanillaRange, Level level, BlockPos blockPos,
                                                    int levels, MobEffect primary, MobEffect secondary) {
        // The value returned here replaces the stored local for the rest of applyEffects.
        return BeaconRange.range(level, blockPos, levels, vanillaRange);
    }
}
