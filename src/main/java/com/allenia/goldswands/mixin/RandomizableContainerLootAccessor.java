/*
 * Casting a RandomizableContainerBlockEntity to this Mixin accessor reads the ResourceLocation
 * held in its private field. No setter is declared, so access through it is read-only.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link RandomizableContainerBlockEntity}'s private {@code lootTable}.
 */
@Mixin(RandomizableContainerBlockEntity.class)
public interface RandomizableContainerLootAccessor {
    @Accessor("lootTable")
    ResourceLocation goldswands$lootTable();
}
