/*
 * Accessor interface over AbstractFurnaceBlockEntity: a furnace cast to it can read and write the
 * fuel timers litTime and litDuration and the counter cookingProgress, and can read
 * cookingTotalTime. AbstractFurnaceSmeltBoostMixin uses it to check burn state and advance
 * progress.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the furnace's fuel and cooking timers.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public interface AbstractFurnaceBlockEntityAccessor {
    @Accessor("litTime")
    int goldswands$getLitTime();

    @Accessor("litTime")
    void goldswands$setLitTime(int litTime);

    @Accessor("litDuration")
    int goldswands$getLitDuration();

    @Accessor("litDuration")
    void goldswands$setLitDuration(int litDuration);

    @Accessor("cookingProgress")
    int goldswands$getCookingProgress();

    @Accessor("cookingProgress")
    void goldswands$setCookingProgress(int cookingProgress);

    /**
     * Read-only here; the boost compares progress against this target but never changes it.
     */
    @Accessor("cookingTotalTime")
    int goldswands$getCookingTotalTime();
}
