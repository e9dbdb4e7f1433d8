/*
 * A harmful effect that deals 1.0 damage from the bleed damage source of ModDamageSources to its
 * bearer whenever the entity's f_19797_ is a multiple of 40.
 */
package com.allenia.goldswands.effects;

import com.allenia.goldswands.spells.ModDamageSources;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedEffect extends MobEffect {

	private static final int INTERVAL_TICKS = 40;

	public BleedEffect() {
		super(MobEffectCategory.HARMFUL, 0x8A0303);
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		if (entity.f_19797_ % INTERVAL_TICKS == 0) {
			// The amplifier is ignored, so every level deals the same 1.0 per hit.
			entity.m_6469_(ModDamageSources.bleed(entity.m_9236_()), 1.0F);
		}
	}

	@Override
	public boolean m_6584_(int duration, int amplifier) {
		// Returns true for every duration, so the modulo check above is the only timing gate.
		return true;
	}
}
