package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, reflect: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityReflectEffect extends MobEffect {
	public RealityReflectEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xB39DDB);
	}
}
