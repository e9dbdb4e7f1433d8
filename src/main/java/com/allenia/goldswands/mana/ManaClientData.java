package com.allenia.goldswands.mana;

public class ManaClientData {
    public static int mana = ManaCapability.DEFAULT_MAX;
    public static int maxMana = ManaCapability.DEFAULT_MAX;
    /** Mirrors the compressed flag of {@code SyncManaPacket}: a Cursed Steel penalty is active on this
     *  player's max mana. Off until the first sync arrives. */
    public static boolean compressed = false;
}
