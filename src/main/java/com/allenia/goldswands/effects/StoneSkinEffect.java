package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Stone Skin: a beneficial effect; MobEffectEvents cuts the bearer's incoming damage while it lasts.
 */
public class StoneSkinEffect extends MobEffect {
	public StoneSkinEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x8B8B83);
	}
}
