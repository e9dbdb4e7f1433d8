/*
 * Mixin invoker interface: casting a Shulker to it calls its private setRawPeekAmount and
 * updatePeekAmount directly. Arguments and return values pass through unchanged.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.monster.Shulker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokers for Shulker's peek-amount steps. */
@Mixin(Shulker.class)
public interface ShulkerPeekInvoker {
    @Invoker("setRawPeekAmount")
    void goldswands$setRawPeekAmount(int rawPeekAmount);

    @Invoker("updatePeekAmount")
    boolean goldswands$updatePeekAmount();
}
