package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Lava Skin: a beneficial effect; on a player, MobEffectEvents sets attackers that touch it on fire.
 */
public class LavaSkinEffect extends MobEffect {
	public LavaSkinEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xFF6F00);
	}
}
