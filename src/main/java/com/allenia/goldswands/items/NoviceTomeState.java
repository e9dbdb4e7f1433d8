/*
 * Keeps a per-thread scope depth that ApprenticeTomeItem opens around Novice Tome casts and
 * cooldown queries. While it is open, scale stretches cooldowns to one and a half times their
 * length, the Novice Tome's counterpart of the Apprentice's Tome's one-and-a-half mana cost.
 */
package com.allenia.goldswands.items;

/** Per-thread, nested-safe scope for casts through the Novice Tome. */
public final class NoviceTomeState {

    private static final double COOLDOWN_MULTIPLIER = 1.5;
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[]{0});

    private NoviceTomeState() {}

    public static void begin() {
        DEPTH.get()[0]++;
    }

    /** Must be paired with {@link #begin()}; extra calls leave the depth at 0. */
    public static void end() {
        int[] d = DEPTH.get();
        if (d[0] > 0) d[0]--;
    }

    /** Cooldown while the scope is open, rounded up: 100 ticks become 150. */
    public static int scale(int cooldownTicks) {
        return DEPTH.get()[0] > 0 ? (int) Math.ceil(cooldownTicks * COOLDOWN_MULTIPLIER) : cooldownTicks;
    }
}
