package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, limitless mana: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityLimitlessManaEffect extends MobEffect {
	public RealityLimitlessManaEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x4FC3F7);
	}
}
