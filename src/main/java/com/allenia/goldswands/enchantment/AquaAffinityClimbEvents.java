/*
 * Raises break speed for players with Aqua Affinity at level 2 or higher by multiplying whatever
 * speed the event already carries. The climbing and in-water bonuses stack.
 */
package com.allenia.goldswands.enchantment;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Aqua Affinity II and above: breaking blocks while off the ground on a
 * climbable block is five times faster. Aqua Affinity III also mines 20%
 * faster while in water.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AquaAffinityClimbEvents {
	private AquaAffinityClimbEvents() {
	}

	@SubscribeEvent
	public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		Player player = event.getEntity();
		// Level 0 or 1 returns without touching the speed, so the base enchantment's normal
		// handling is unchanged.
		int level = EnchantmentHelper.m_44836_(Enchantments.f_44971_, player);
		if (level < 2) {
			return;
		}
		float speed = event.getNewSpeed();
		// Applies only while the player is off the ground and on a climbable block. At level 3 on
		// a ladder in water, the two bonuses multiply to 5 * 1.2 = 6 times the speed.
		if (!player.m_20096_() && player.m_6147_()) {
			speed *= 5f;
		}
		if (level >= 3 && player.m_204029_(FluidTags.f_13131_)) {
			speed *= 1.2f;
		}
		event.setNewSpeed(speed);
	}
}
