/*
 * Declares a harmful effect with a fixed display colour and no overrides, so while it is active it
 * changes nothing by itself.
 */
package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Void Madness: a harmful effect with no behaviour of its own.
 */
public class VoidMadnessEffect extends MobEffect {
	public VoidMadnessEffect() {
		super(MobEffectCategory.HARMFUL, 0x5A0F78);
	}
}
