/*
 * Keeps a dragon egg in place while DragonHatching reports its position as being hatched, by
 * cancelling the egg block's teleport before it starts.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.dragons.DragonHatching;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels a dragon egg's teleport while {@link DragonHatching} reports it as
 * being hatched, so the egg stays in place.
 */
@Mixin(DragonEggBlock.class)
public abstract class DragonEggHatchTeleportMixin {
    /**
     * Only server levels are checked. On any other Level, or once isBeingHatched returns false,
     * the teleport runs normally.
     */
    @Inject(method = "teleport", at = @At("HEAD"), cancellable = true)
    private void goldswands$stayWhileHatching(BlockState state, Level level, BlockPos pos, CallbackInfo ci) {
        if (level instanceof ServerLevel server && DragonHatching.isBeingHatched(server, pos)) {
            ci.cancel();
        }
    }
}
