package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, no cooldown: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityNoCooldownEffect extends MobEffect {
	public RealityNoCooldownEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xA5D6A7);
	}
}
