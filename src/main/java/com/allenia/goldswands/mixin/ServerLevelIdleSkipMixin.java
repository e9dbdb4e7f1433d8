/*
 * Cancels ServerLevel.tick at its head for any non-Overworld level that passes all three emptiness
 * checks, so nothing in that level advances that tick. As soon as any check fails, the level ticks
 * normally again.
 */
package com.allenia.goldswands.mixin;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the whole tick of any level other than the Overworld while it is idle: no players in it,
 * an empty {@code m_8902_()} collection and a zero count from its chunk source.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelIdleSkipMixin {

    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"), cancellable = true)
    private void goldswands$skipIdleDimension(BooleanSupplier hasTime, CallbackInfo ci) {
        ServerLevel self = (ServerLevel) (Object) this;
        if (self.m_46472_() == Level.f_46428_) return;          // the Overworld always ticks
        if (!self.m_6907_().isEmpty()) return;                  // players are present
        if (!self.m_8902_().isEmpty()) return;
        // All three checks must hold for the skip. For example, a level with no players and an
        // empty m_8902_() but a non-zero m_8482_() count still ticks.
        if (self.m_7726_().m_8482_() != 0) return;
        ci.cancel();
    }
}
