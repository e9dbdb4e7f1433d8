/*
 * Adjusts hurt events by the victim's effects in a fixed order. First, LAVA_SKIN on a player calls
 * m_20254_(8) on a non-projectile m_7640_ entity. Then STONE_SKIN scales the amount down, and
 * VULNERABILITY scales the result up.
 */
package com.allenia.goldswands.effects;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class MobEffectEvents {

	private static final int LAVA_SKIN_IGNITE_SECONDS = 8;

	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		if (event.getEntity() instanceof Player player) {
			if (!player.m_9236_().m_5776_() && player.m_21023_(ModEffects.LAVA_SKIN.get())) {
				DamageSource src = event.getSource();
				Entity attacker = src.m_7640_();
				if (attacker != null && !(attacker instanceof Projectile)) {
					attacker.m_20254_(LAVA_SKIN_IGNITE_SECONDS);
				}
			}
		}
		MobEffectInstance stoneSkin = event.getEntity().m_21124_(ModEffects.STONE_SKIN.get());
		if (stoneSkin != null && !event.getSource().m_269533_(DamageTypeTags.f_268437_)) {
			int amplifier = stoneSkin.m_19564_();
			// The reduction is 20% per level, capped at 80% from amplifier 3 up, and sources in
			// tag f_268437_ skip it. For example, amplifier 1 cuts 10.0 to 6.0.
			float reduction = Math.min(0.8F, 0.2F * (amplifier + 1));
			event.setAmount(event.getAmount() * (1.0F - reduction));
		}
		MobEffectInstance vulnEffect = event.getEntity().m_21124_(ModEffects.VULNERABILITY.get());
		if (vulnEffect != null) {
			int amplifier = vulnEffect.m_19564_();
			// There is no cap, and the bonus multiplies the reduced amount: 10.0 with stone skin 0
			// and vulnerability 0 becomes 8.0, then 9.6.
			float bonus = 0.2F * (amplifier + 1);
			event.setAmount(event.getAmount() * (1.0F + bonus));
		}
	}
}
