package com.allenia.goldswands.client;

/**
 * Holds client-side End void storm state, as sent by VoidStormPacket.
 */
public class VoidStormClient {
    public static boolean active = false;
    public static long end = 0L; // game tick when the storm ends (0 = no storm)

    public static void set(boolean active, long end) {
        VoidStormClient.active = active;
        VoidStormClient.end = end;
    }
}
