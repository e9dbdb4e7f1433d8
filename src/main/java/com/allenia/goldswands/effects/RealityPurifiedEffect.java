package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, purified: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityPurifiedEffect extends MobEffect {
	public RealityPurifiedEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
	}
}
