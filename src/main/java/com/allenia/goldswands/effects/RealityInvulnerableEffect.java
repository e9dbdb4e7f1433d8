package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, invulnerable: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityInvulnerableEffect extends MobEffect {
	public RealityInvulnerableEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xFFD54F);
	}
}
