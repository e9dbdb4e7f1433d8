/*
 * Mixin-generated invoker interface applied to Arrow; cast an Arrow to it to call the method
 * below.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Read access to the arrow's pickup ItemStack.
 */
@Mixin(Arrow.class)
public interface ArrowPickupItemInvoker {
    /**
     * Forwards to Arrow's own getPickupItem and returns its result.
     */
    @Invoker("getPickupItem")
    ItemStack goldswands$getPickupItem();
}
