/*
 * Accessor interface: a BeaconBlockEntity cast to it reads the private levels field without
 * changing it.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.level.block.entity.BeaconBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a beacon's pyramid tier.
 */
@Mixin(BeaconBlockEntity.class)
public interface BeaconBlockEntityAccessor {
    @Accessor("levels")
    int goldswands$getLevels();
}
