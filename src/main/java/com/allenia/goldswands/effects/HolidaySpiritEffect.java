/*
 * A beneficial effect with no behaviour of its own: only its category and colour are set.
 */
package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class HolidaySpiritEffect extends MobEffect {

	public HolidaySpiritEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xBFE6FF);
	}

}
