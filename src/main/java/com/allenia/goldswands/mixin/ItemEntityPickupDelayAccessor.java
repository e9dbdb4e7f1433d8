/*
 * Exposes ItemEntity's private pickupDelay field as a read-only getter through a generated Mixin
 * accessor. Callers reach it by casting an ItemEntity to this interface.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityPickupDelayAccessor {
    @Accessor("pickupDelay")
    int goldswands$getPickupDelay();
}
