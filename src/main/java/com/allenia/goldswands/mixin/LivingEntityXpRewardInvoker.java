/*
 * Generates a public bridge to LivingEntity's getExperienceReward, so other code can read an
 * entity's experience reward by casting it to this interface.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityXpRewardInvoker {
    @Invoker("getExperienceReward")
    int goldswands$getExperienceReward();
}
