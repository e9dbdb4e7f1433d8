package com.allenia.goldswands.client;

/**
 * Holds client-side Cloud Walk wand state.
 */
public class CloudWalkClientData {
    public static boolean active      = false;
    public static long activeEnd      = 0L;   // end of walking window (0 = not walking)
    public static long cooldownEnd    = 0L;   // end of cooldown (0 = ready)
}
