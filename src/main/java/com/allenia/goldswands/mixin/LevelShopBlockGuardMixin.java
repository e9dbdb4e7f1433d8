/*
 * Refuses a block change at the head of Level.setBlock whenever ShopBlockGuard.deny says so: spells
 * and tools in the shop world and the Dracosis Domain. The setter then reports no change, as it
 * does for any change it does not make.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.economy.pwarp.ShopBlockGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class LevelShopBlockGuardMixin {

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void goldswands$guardShopBlocks(BlockPos pos, BlockState state, int flags, int recursion,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (ShopBlockGuard.deny((Level) (Object) this, pos)) {
            cir.setReturnValue(false);
        }
    }
}
