/*
 * Holds public mutable static soul burn state: an active flag, a tick count and a cooldown end
 * value.
 */
package com.allenia.goldswands.client;

/**
 * Client-side soul burn state.
 */
public class SoulBurnClientData {
    public static boolean active = false;
    public static int tickCount = 0;
    public static long deathCooldownEnd = 0L;
}
