package com.allenia.goldswands.client;

/**
 * Holds client-side Demon Fists wand state.
 */
public class DemonFistsClientData {
    public static boolean active      = false;
    public static long activeEnd      = 0L;   // end of demon window (0 = not active)
    public static long cooldownEnd    = 0L;   // end of cooldown (0 = ready)
}
