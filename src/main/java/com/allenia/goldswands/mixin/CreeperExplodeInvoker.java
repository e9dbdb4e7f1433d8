/*
 * Invoker whose goldswands$explode() calls the creeper's explodeCreeper(), so code that holds a
 * Creeper cast to this type can set off its explosion directly.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Creeper's explodeCreeper() so a creeper's explosion can be triggered directly. */
@Mixin(Creeper.class)
public interface CreeperExplodeInvoker {
    @Invoker("explodeCreeper")
    void goldswands$explode();
}
