/*
 * Holds a single static flag that is set at the start of a cast and cleared by consume; beginCast
 * also starts the CursedSteelState and SpellKillCredit casts for the caster.
 */
package com.allenia.goldswands.spells;

import net.minecraft.world.entity.player.Player;

/** Per-cast spell-damage flag, armed when a spell cast begins. */
public class SpellDamageState {

	/**
	 * One flag for the whole server, not one per player.
	 */
	private static boolean armed = false;

	private SpellDamageState() {}

	/**
	 * Call before spell damage lands. Arms the flag and starts the Cursed Steel and
	 * kill-credit casts for {@code player}.
	 */
	public static void beginCast(Player player) {
		armed = true;
		CursedSteelState.beginCast(player);
		SpellKillCredit.beginCast(player);
	}

	/** Whether a cast is armed and not yet consumed. */
	public static boolean isArmed() {
		return armed;
	}

	/** Disarms the flag. */
	public static void consume() {
		armed = false;
	}
}
