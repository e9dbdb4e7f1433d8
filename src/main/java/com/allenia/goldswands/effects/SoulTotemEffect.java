package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Soul Totem: a beneficial effect whose behaviour lives in the soul totem listeners.
 */
public class SoulTotemEffect extends MobEffect {
	public SoulTotemEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x4DD0E1);
	}
}
