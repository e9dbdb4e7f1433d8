package com.allenia.goldswands.client;

/** Client-side cached dragon-flight flag. */
public class DragonFlightClientData {
    /** true while dragon-flight gliding is available on this client. */
    public static boolean active = false;
}
