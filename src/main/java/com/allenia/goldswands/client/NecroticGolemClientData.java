/*
 * Static, mutable client state: an alive flag and two end times, all starting at false or zero.
 */
package com.allenia.goldswands.client;

public class NecroticGolemClientData {
    public static boolean alive = false;
    public static long meltEnd = 0;
    public static long cooldownEnd = 0;
}
