/*
 * Generated invoker that lets mod code set a block's fire values on a FireBlock instance.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for FireBlock#setFlammable.
 */
@Mixin(FireBlock.class)
public interface FireBlockFlammableInvoker {
    /**
     * Call this on the fire block instance; the arguments pass straight to setFlammable in this
     * order.
     */
    @Invoker("setFlammable")
    void goldswands$setFlammable(Block block, int encouragement, int flammability);
}
