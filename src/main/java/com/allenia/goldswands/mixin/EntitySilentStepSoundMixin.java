/*
 * Cancels an entity's footstep sounds while SilentStepState.isActive reports that entity as
 * silenced. It hooks the head of three separate Entity sound methods, so no sound is built or
 * played for that call. Each injector casts the mixin instance back to Entity, because at runtime
 * this code runs inside the Entity object itself.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.spells.SilentStepState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntitySilentStepSoundMixin {

    /** Standard footstep sounds. */
    @Inject(method = "playStepSound(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V",
            at = @At("HEAD"), cancellable = true)
    private void goldswands$silentStepStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla method, so nothing plays for this step. When
        // the state is inactive, the method runs unchanged.
        if (SilentStepState.isActive((Entity) (Object) this)) {
            ci.cancel();
        }
    }

    /** Two-block walking combinations. */
    @Inject(method = {"playCombinationStepSounds", "m_276961_"}, remap = false, at = @At("HEAD"),
            cancellable = true)
    private void goldswands$silentStepCombinationStep(BlockState primary, BlockState secondary,
                                                      BlockPos primaryPos, BlockPos secondaryPos,
                                                      CallbackInfo ci) {
        // Both playCombinationStepSounds and m_276961_ are listed with remap set to false, so the
        // injector binds to whichever of those names the runtime Entity class has. The check
        // itself matches the single-block case.
        if (SilentStepState.isActive((Entity) (Object) this)) {
            ci.cancel();
        }
    }

    /** Amethyst block footsteps. */
    @Inject(method = "playAmethystStepSound()V", at = @At("HEAD"), cancellable = true)
    private void goldswands$silentStepAmethyst(CallbackInfo ci) {
        // This hook is separate because this sound comes from its own method, and the two hooks
        // above would not silence it.
        if (SilentStepState.isActive((Entity) (Object) this)) {
            ci.cancel();
        }
    }

}
