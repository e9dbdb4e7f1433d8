package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Acid Burns: a harmful effect; its presence at death adds the extra drops in AcidBurnsDropEvents.
 */
public class AcidBurnsEffect extends MobEffect {
	public AcidBurnsEffect() {
		super(MobEffectCategory.HARMFUL, 0x9CCC65);
	}
}
