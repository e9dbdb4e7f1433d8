package com.allenia.goldswands.spells;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player flag for the "awaiting chat" phase of Rewrite Reality: while set,
 * the caster's next chat line is intercepted as their phrase.
 * Held in memory only.
 */
public class RewriteRealityState {

    private static final Set<UUID> AWAITING = new HashSet<>();

    private RewriteRealityState() {}

    public static void beginAwaiting(UUID playerId) {
        AWAITING.add(playerId);
    }

    public static boolean isAwaiting(UUID playerId) {
        return AWAITING.contains(playerId);
    }

    public static void endAwaiting(UUID playerId) {
        AWAITING.remove(playerId);
    }
}
