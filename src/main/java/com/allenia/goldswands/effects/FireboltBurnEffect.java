/*
 * A harmful effect that the client hides from both the inventory and the GUI. Unless m_5776_
 * reports true, each tick keeps the bearer's m_20094_ at 20 or more, and deals 1.0 damage every 20
 * ticks of f_19797_ while m_20071_ holds.
 */
package com.allenia.goldswands.effects;

import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class FireboltBurnEffect extends MobEffect {

	public FireboltBurnEffect() {
		super(MobEffectCategory.HARMFUL, 0xFF7A10);
	}

	@Override
	public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
		consumer.accept(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInInventory(MobEffectInstance instance) {
				return false;
			}

			@Override
			public boolean isVisibleInGui(MobEffectInstance instance) {
				return false;
			}
		});
	}

	/**
	 * Returns true for every duration, so m_6742_ runs each tick and does its own 20-tick gating.
	 */
	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		if (entity.m_9236_().m_5776_()) return;
		// The value is topped up only when it is below 20, so a larger value is never shortened.
		if (entity.m_20094_() < 20) {
			entity.m_7311_(20);
		}

		if (entity.m_20071_() && entity.f_19797_ % 20 == 0) {
			entity.m_6469_(entity.m_269291_().m_269549_(), 1.0F);
		}
	}
}
