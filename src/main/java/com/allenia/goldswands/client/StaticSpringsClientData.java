/*
 * Mutable static client fields for an armed flag, an integer level and a cooldown end.
 */
package com.allenia.goldswands.client;

public class StaticSpringsClientData {
    public static boolean armed = false;
    public static int level = 0;
    public static long cooldownEnd = 0;
}
