package com.allenia.goldswands.client;

/**
 * Holds client-side Angelic Blessing wand state.
 */
public class AngelicBlessingClientData {
    public static boolean active      = false;
    public static long activeEnd      = 0L;  // end of blessing window (0 = not active)
    public static long cooldownEnd    = 0L;  // end of cooldown (0 = ready)
}
