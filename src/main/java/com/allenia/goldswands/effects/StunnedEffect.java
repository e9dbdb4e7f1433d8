/*
 * Defines a hidden harmful effect that freezes its bearer. A movement-speed modifier and a
 * per-tick velocity clamp keep it in place, and nested listeners cancel its attacks and flatten
 * its jumps while the effect is present. Both the listeners and the tick check find the effect
 * through the ModEffects.STUNNED registration.
 */
package com.allenia.goldswands.effects;

import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stunned: a hidden harmful effect that removes movement speed, stops mob
 * navigation, keeps the entity from moving sideways or rising, and cancels
 * its attacks and jumps.
 */
public class StunnedEffect extends MobEffect {
	public StunnedEffect() {
		super(MobEffectCategory.HARMFUL, 0xC8C8C8);
		// MULTIPLY_TOTAL with -1 scales the final movement speed by 1 + (-1) = 0. The fixed UUID
		// identifies this modifier so it can be added and removed as the effect starts and ends.
		m_19472_(Attributes.f_22279_, "6f1e3c52-8b0a-4d6e-9a51-2f7c3d9e1b40", -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
	}

	/**
	 * Returns false for both the inventory and the HUD, so the effect never shows an icon.
	 */
	@Override
	public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
		consumer.accept(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInInventory(MobEffectInstance effect) {
				return false;
			}

			@Override
			public boolean isVisibleInGui(MobEffectInstance effect) {
				return false;
			}
		});
	}

	/**
	 * Returns true for every duration and amplifier, so the tick work in m_6742_ is never skipped.
	 */
	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		if (entity instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}
		// drop horizontal motion and allow only falling
		Vec3 v = entity.m_20184_();
		// Math.min keeps a negative vertical speed and drops any positive one, so a stunned entity
		// still falls but never rises or slides. A downward speed of -0.3 stays, and +0.4 becomes
		// 0.
		entity.m_20334_(0.0D, Math.min(0.0D, v.f_82480_), 0.0D);
	}

	@Mod.EventBusSubscriber(modid = "goldswands")
	public static final class Events {
		private Events() {
		}

		/**
		 * Takes an Object because the damage source's entity may be null or not living; instanceof
		 * is false for null, so such sources count as not stunned.
		 */
		private static boolean stunned(Object entity) {
			return entity instanceof LivingEntity l && l.m_21023_(ModEffects.STUNNED.get());
		}

		@SubscribeEvent
		public static void onAttack(LivingAttackEvent event) {
			// Checks the entity the damage is credited to, not the target, so a stunned target can
			// still be hurt while a stunned attacker's hits are cancelled.
			if (stunned(event.getSource().m_7639_())) {
				event.setCanceled(true);
			}
		}

		@SubscribeEvent
		public static void onJump(LivingEvent.LivingJumpEvent event) {
			if (stunned(event.getEntity())) {
				Vec3 v = event.getEntity().m_20184_();
				// Zeroes only the vertical speed the jump just set and keeps the horizontal parts
				// as they were.
				event.getEntity().m_20334_(v.f_82479_, 0.0D, v.f_82481_);
			}
		}
	}
}
