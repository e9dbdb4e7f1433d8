/*
 * Casting a Mob to this Mixin accessor returns the GoalSelector held in the mob's private
 * targetSelector field. The caller gets that same instance.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a mob's target-selector {@link GoalSelector}.
 */
@Mixin(Mob.class)
public interface MobTargetSelectorAccessor {
    @Accessor("targetSelector")
    GoalSelector goldswands$getTargetSelector();
}
