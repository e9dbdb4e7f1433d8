/*
 * Mutable static client fields: armed flag, counter and a cooldown end.
 */
package com.allenia.goldswands.client;

public class GamblersFallacyClientData {
    public static boolean armed = false;
    public static int counter = 0;
    public static long cooldownEnd = 0;
}
