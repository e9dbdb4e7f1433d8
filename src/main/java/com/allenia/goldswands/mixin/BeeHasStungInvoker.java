/*
 * Invoker interface: casting a Bee to it calls the bee's own setHasStung method, so other code can
 * set or clear the has-stung flag.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.animal.Bee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the setter for the bee's has-stung flag.
 */
@Mixin(Bee.class)
public interface BeeHasStungInvoker {
    @Invoker("setHasStung")
    void goldswands$setHasStung(boolean hasStung);
}
