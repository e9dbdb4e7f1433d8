/*
 * Holds public mutable static soul absorption state: a held flag and two cooldown end values.
 */
package com.allenia.goldswands.client;

/**
 * Client-side soul absorption state.
 */
public class SoulAbsorptionClientData {
    public static boolean held = false;
    public static long respawnCooldownEnd = 0L;
    public static long missCooldownEnd = 0L;
}
