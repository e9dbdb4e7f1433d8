/*
 * Runs once per player tick, in the END phase and only for server players. A player whose feet
 * slot holds the cloud boots gets both effects re-granted through ModEffectStacking under fixed
 * keys. Each grant lasts only a short time, so the effects lapse soon after the boots come off.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// While the cloud boots are worn, Slow Falling and Jump Boost are granted every
// player tick with a short duration, through ModEffectStacking.
@Mod.EventBusSubscriber(modid = "goldswands")
public class CloudBootsEvents {

	/**
	 * At 20 ticks per second, effects stop about 1.5 seconds after the boots are removed.
	 */
	private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;
	/**
	 * Amplifier 3 is Jump Boost level IV.
	 */
	private static final int JUMP_BOOST_AMPLIFIER = 3;

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		if (!(event.player instanceof ServerPlayer player))
			return;

		if (player.m_6844_(EquipmentSlot.FEET).m_41720_() != ModItems.CLOUD_BOOTS.get())
			return;

		// The two false flags mark the effect as not ambient and hide its particles.
		ModEffectStacking.grant(player, "cloud_boots_slow_falling",
				new MobEffectInstance(MobEffects.f_19591_,
						SHORT_CONDITIONAL_REFRESH_TICKS, 0, false, false));
		ModEffectStacking.grant(player, "cloud_boots_jump_boost",
				new MobEffectInstance(MobEffects.f_19603_,
						SHORT_CONDITIONAL_REFRESH_TICKS, JUMP_BOOST_AMPLIFIER, false, false));
	}
}
