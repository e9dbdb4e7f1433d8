package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reality, ignore projectiles: a beneficial Rewrite Reality effect whose behaviour lives in the listeners that check for it.
 */
public class RealityIgnoreProjectilesEffect extends MobEffect {
	public RealityIgnoreProjectilesEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x80CBC4);
	}
}
