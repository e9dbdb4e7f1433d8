/*
 * Holds the economy flag and this client's balance as last pushed by the server, read by
 * client-side code.
 */
package com.allenia.goldswands.economy;

/**
 * Client-side copy of the server's economy state, pushed over
 * {@link com.allenia.goldswands.network.SyncEcoPacket}.
 */
public final class EcoClientData {

    /** Whether the current server reported an enabled economy. */
    public static volatile boolean enabled = false;

    /** This client's own balance, in cents. */
    public static volatile long balance = 0;

    private EcoClientData() {}
}
