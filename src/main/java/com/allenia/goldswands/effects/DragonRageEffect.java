package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Dragon Rage: a beneficial effect whose behaviour lives in the listeners that check for it.
 */
public class DragonRageEffect extends MobEffect {
	public DragonRageEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xB71C1C);
	}
}
