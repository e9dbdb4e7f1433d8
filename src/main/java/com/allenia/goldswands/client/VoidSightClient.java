package com.allenia.goldswands.client;

/**
 * Holds the ids of the hostiles targeting the player that a voidite helmet reveals, as sent by
 * VoidSightHostilesPacket every 10 ticks (empty without the helmet).
 */
public class VoidSightClient {
    public static int[] hostiles = new int[0];

    public static void setHostiles(int[] ids) {
        hostiles = ids;
    }
}
