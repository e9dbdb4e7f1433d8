/*
 * Samples the caster's Dragon Rage effect once at cast start and exposes a static damage
 * multiplier for the rest of that cast. beginCast must come before any read, and endCast returns
 * the value to 1 afterwards. The field is shared by all players.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.world.entity.player.Player;

/** Dragon Rage: while the caster has the Dragon Rage effect, the damage of the spell
 * being cast is doubled. */
public class DragonRageState {

    /** The effect's duration. */
    public static final int DURATION_TICKS = 2400;

    /** Damage multiplier while the effect is active (+100% ⇒ double). */
    public static final float DAMAGE_MULTIPLIER = 2.0f;

    private static float currentMultiplier = 1.0f;

    private DragonRageState() {}

    /** Reads the effect at cast start. */
    public static void beginCast(Player player) {
        // The effect is checked only here, so an effect ending mid-cast does not change the
        // multiplier until the next beginCast.
        currentMultiplier = player.m_21023_(ModEffects.DRAGON_RAGE.get())
                ? DAMAGE_MULTIPLIER : 1.0f;
    }

    public static void endCast() {
        currentMultiplier = 1.0f;
    }

    /** 2.0 while the cast's effect is live, else 1. */
    public static float currentMultiplier() {
        return currentMultiplier;
    }
}
