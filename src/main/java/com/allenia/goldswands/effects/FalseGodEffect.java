package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * False God: a beneficial effect whose behaviour lives in the listeners that check for it.
 */
public class FalseGodEffect extends MobEffect {
	public FalseGodEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xD4AF37);
	}
}
