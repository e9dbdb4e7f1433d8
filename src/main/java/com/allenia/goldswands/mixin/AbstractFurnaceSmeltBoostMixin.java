/*
 * Injects at the start of every furnace server tick, before vanilla's tick logic runs. When
 * FurnaceSpellFuel.isBoosted accepts the furnace and it is burning, the hook adds one to
 * cookingProgress through AbstractFurnaceBlockEntityAccessor. Otherwise it leaves the furnace
 * untouched.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.FurnaceSpellFuel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Speeds up smelting in boosted furnaces: while such a furnace burns, every
 * server tick adds one extra point of cooking progress on top of vanilla's own
 * tick (about 2x). The smelt itself still happens through vanilla's code path.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceSmeltBoostMixin {
    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void goldswands$smeltBoost(Level level, BlockPos pos, BlockState state,
                                               AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        if (!FurnaceSpellFuel.isBoosted(level, furnace)) {
            return;
        }
        AbstractFurnaceBlockEntityAccessor acc = (AbstractFurnaceBlockEntityAccessor) furnace;
        // A furnace with no remaining litTime gets nothing extra, so the boost never advances an
        // unfueled furnace.
        if (acc.goldswands$getLitTime() <= 0) {
            return; // not actively burning - don't conjure progress
        }
        int progress = acc.goldswands$getCookingProgress();
        // Only progress that has already started is raised, and it is kept below cookingTotalTime
        // - 1, so this hook never brings progress to the total itself. For example, with a total
        // of 200, progress 198 becomes 199 here; progress 199 and progress 0 are left alone.
        if (progress > 0 && progress < acc.goldswands$getCookingTotalTime() - 1) {
            acc.goldswands$setCookingProgress(progress + 1);
        }
    }
}
