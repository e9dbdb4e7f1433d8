/*
 * After a player changes dimension, one ClientboundUpdateMobEffectPacket per effect in m_21220_()
 * is sent through f_8906_, carrying the player's entity id. Players that are not a ServerPlayer
 * are ignored.
 */
package com.allenia.goldswands.effects;

import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class EffectResyncEvents {

	@SubscribeEvent
	public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer sp)) return;
		// Resend all active effects to the client after a dimension change
		for (MobEffectInstance effect : sp.m_21220_()) {
			sp.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(sp.m_19879_(), effect));
		}
	}
}
