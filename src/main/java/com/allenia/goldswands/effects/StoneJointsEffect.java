package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Stone Joints: a harmful effect; StoneJointsMiningEvents slows the bearer's mining while it lasts.
 */
public class StoneJointsEffect extends MobEffect {
	public StoneJointsEffect() {
		super(MobEffectCategory.HARMFUL, 0x6E6A62);
	}
}
