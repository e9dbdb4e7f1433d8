/*
 * Static client fields for an armed flag, a stack count and a cooldown end.
 */
package com.allenia.goldswands.client;

public class LongQuietClientData {
    public static boolean armed = false;
    public static int stacks = 0;
    public static long cooldownEnd = 0L;
}
