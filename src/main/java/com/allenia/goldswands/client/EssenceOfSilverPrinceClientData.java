/*
 * Mutable static client fields: armed flag, level, cooldown end, corruption count.
 */
package com.allenia.goldswands.client;

public class EssenceOfSilverPrinceClientData {
    public static boolean armed = false;
    public static int level = 0;
    public static long cooldownEnd = 0;
    public static int corruption = 0;
}
