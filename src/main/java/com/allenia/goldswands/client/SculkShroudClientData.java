package com.allenia.goldswands.client;

/**
 * Client-side end times for the Sculk Shroud active and cooldown phases.
 */
public class SculkShroudClientData {
    /** End of the active phase (0 = not active). */
    public static long activeEnd = 0L;
    /** End of the cooldown (0 = none). */
    public static long cooldownEnd = 0L;
}
