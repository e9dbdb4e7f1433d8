package com.allenia.goldswands.mixin;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and replaces {@code BlockEntityType#validBlocks}. The set may be immutable, so to
 * add a block, copy it into a mutable set and {@link #goldswands$setValidBlocks(Set)} the
 * copy back in.
 */
@Mixin(BlockEntityType.class)
public interface BlockEntityTypeValidBlocksAccessor {

    @Accessor("validBlocks")
    Set<Block> goldswands$getValidBlocks();

    @Mutable
    @Accessor("validBlocks")
    void goldswands$setValidBlocks(Set<Block> validBlocks);
}
