/*
 * Mixin accessor interface: casting an AbstractArrow to it reads the arrow's inGround field and
 * calls its getPickupItem method, so other code can check whether the arrow is grounded and get
 * the stack it yields.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes whether an arrow is stuck in the ground and the item it yields when
 * picked up.
 */
@Mixin(AbstractArrow.class)
public interface AbstractArrowPickupAccessor {
    @Accessor("inGround")
    boolean goldswands$isInGround();

    @Invoker("getPickupItem")
    ItemStack goldswands$getPickupItem();
}
