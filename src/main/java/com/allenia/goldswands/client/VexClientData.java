/*
 * Mutable static client fields for an alive flag, melt end time and cooldown end.
 */
package com.allenia.goldswands.client;

public class VexClientData {
    public static boolean alive = false;
    public static long meltEnd = 0;
    public static long cooldownEnd = 0;
}
