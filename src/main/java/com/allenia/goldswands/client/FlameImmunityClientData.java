/*
 * Mutable static client fields; the fire-overlay handler reads active.
 */
package com.allenia.goldswands.client;

public class FlameImmunityClientData {
    public static boolean active = false;
    public static long activeEnd = 0;
    public static long cooldownEnd = 0;
}
