/*
 * Halves any living entity's damage when the damage source's entity is a
 * DestructionEnergyProjectile; other damage passes unchanged.
 */
package com.allenia.goldswands.entity;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class DracosianStrikerExplosionEvents {
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		if (!(event.getSource().m_7640_() instanceof DestructionEnergyProjectile)) {
			return;
		}
		event.setAmount(event.getAmount() * 0.5f);
	}
}
