package com.allenia.goldswands.items;

import net.minecraft.world.entity.player.Player;

/**
 * Armed flags for individual Gambler spells, kept as booleans in the
 * player's persistent NBT.
 */
public class GamblerArmedState {
    private static final String STATIC_SPRINGS_TAG = "GoldswandsGamblerStaticSprings";
    private static final String SOUL_BURN_TAG = "GoldswandsGamblerSoulBurn";
    private static final String SCULK_SHROUD_TAG = "GoldswandsGamblerSculkShroud";
    private static final String SECOND_SUN_TAG = "GoldswandsGamblerSecondSun";

    private GamblerArmedState() {}

    /** Set / clear the Static Springs armed flag. */
    public static void markStaticSprings(Player player, boolean armed) {
        player.getPersistentData().m_128379_(STATIC_SPRINGS_TAG, armed);
    }

    /** Is Static Springs armed for the player? */
    public static boolean isStaticSpringsArmed(Player player) {
        return player.getPersistentData().m_128471_(STATIC_SPRINGS_TAG);
    }

    // ── Soul Burn ────────────────────────────────────────────

    /** Set / clear the Soul Burn armed flag. */
    public static void markSoulBurn(Player player, boolean armed) {
        player.getPersistentData().m_128379_(SOUL_BURN_TAG, armed);
    }

    /** Is Soul Burn armed for the player? */
    public static boolean isSoulBurnArmed(Player player) {
        return player.getPersistentData().m_128471_(SOUL_BURN_TAG);
    }

    // ── Sculk Shroud ─────────────────────────────────────────────────────────

    /** Set / clear the Sculk Shroud armed flag. */
    public static void markSculkShroud(Player player, boolean armed) {
        player.getPersistentData().m_128379_(SCULK_SHROUD_TAG, armed);
    }

    public static boolean isSculkShroudArmed(Player player) {
        return player.getPersistentData().m_128471_(SCULK_SHROUD_TAG);
    }

    // ── Second Sun ───────────────────────────────────────────────────────────

    /** Set / clear the Second Sun armed flag. */
    public static void markSecondSun(Player player, boolean armed) {
        player.getPersistentData().m_128379_(SECOND_SUN_TAG, armed);
    }

    /** Is Second Sun armed for the player? */
    public static boolean isSecondSunArmed(Player player) {
        return player.getPersistentData().m_128471_(SECOND_SUN_TAG);
    }
}
