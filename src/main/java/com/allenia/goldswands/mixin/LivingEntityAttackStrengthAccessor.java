/*
 * Generates a setter for LivingEntity's private attackStrengthTicker field, so callers can
 * overwrite that counter by casting the entity to this interface.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAttackStrengthAccessor {
    @Accessor("attackStrengthTicker")
    void goldswands$setAttackStrengthTicker(int ticks);
}
