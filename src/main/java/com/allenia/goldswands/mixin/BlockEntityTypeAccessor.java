package com.allenia.goldswands.mixin;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Swaps a {@link BlockEntity}'s backing {@link BlockEntityType} in place by writing its
 * final {@code type} field.
 */
@Mixin(BlockEntity.class)
public interface BlockEntityTypeAccessor {

    @Mutable
    @Accessor("type")
    void goldswands$setType(BlockEntityType<?> type);
}
