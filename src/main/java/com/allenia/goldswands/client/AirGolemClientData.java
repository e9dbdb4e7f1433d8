package com.allenia.goldswands.client;

/**
 * Holds client-side Air Golem wand state.
 */
public class AirGolemClientData {
    public static boolean alive    = false;
    public static long    meltEnd  = 0L;   // end of melt window (0 = not melting)
    public static long    cooldownEnd = 0L; // end of cooldown (0 = ready)
}
