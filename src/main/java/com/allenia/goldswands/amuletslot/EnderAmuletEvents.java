/*
 * Keeps each player's block-reach and entity-reach attributes in step with whether the Ender
 * Amulet is worn, checked at every end-of-tick. apply adds a modifier under a fixed UUID when the
 * amulet is worn and the modifier is missing, and removes it by that UUID when the amulet is off
 * and the modifier is present. Once the state matches, further ticks change nothing.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ender Amulet: reach. +100% block reach and +100% entity reach, each with its own modifier UUID.
 *
 * <p>Modifiers are applied and removed by presence, so putting the amulet on or taking it off takes effect on the
 * very next tick.</p>
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EnderAmuletEvents {
	/**
	 * Fixed identities let apply test for and remove exactly its own modifier; the two differ so
	 * each attribute has its own.
	 */
	private static final UUID BLOCK_REACH_ID = UUID.fromString("6c2f8f1e-3b9a-4d57-9e0a-5d1f2b7c8a01");
	private static final UUID ENTITY_REACH_ID = UUID.fromString("6c2f8f1e-3b9a-4d57-9e0a-5d1f2b7c8a02");

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if(event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_)
			return;
		Player player = event.player;
		boolean wearing = AmuletSlot.isWearing(player, ModItems.ENDER_AMULET.get());
		apply(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_ID, wearing);
		apply(player, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_ID, wearing);
	}

	private static void apply(Player player, Attribute attribute, UUID id, boolean wearing) {
		AttributeInstance instance = player.m_21051_(attribute);
		// Players without the attribute are left untouched.
		if(instance == null)
			return;
		boolean has = instance.m_22111_(id) != null;
		// The presence check makes the update idempotent: a modifier is only added when absent and
		// only removed when present. A MULTIPLY_TOTAL factor of 1.0 doubles the final value, so a
		// reach of 4.5 becomes 9.0.
		if(wearing && !has)
			// A multiply bonus of ×1.0 = +100% reach, on top of the vanilla baseline.
			instance.m_22118_(new AttributeModifier(id, "Ender Amulet reach", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
		else if(!wearing && has)
			instance.m_22120_(id);
	}
}
