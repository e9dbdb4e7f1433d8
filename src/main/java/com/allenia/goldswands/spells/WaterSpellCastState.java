/*
 * Marks that a Water Tome spell is being cast on this thread. WaterTomeItem opens it around its
 * own spells (not foreign ones), and listeners such as WildfireShieldEvents read isActive to tell
 * water-spell damage from other damage. Nested-safe: a counter, so an inner end does not close an
 * outer cast.
 */
package com.allenia.goldswands.spells;

public final class WaterSpellCastState {

    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[]{0});

    private WaterSpellCastState() {}

    public static void begin() {
        DEPTH.get()[0]++;
    }

    /** Must be paired with {@link #begin()}; extra calls leave the depth at 0. */
    public static void end() {
        int[] d = DEPTH.get();
        if (d[0] > 0) d[0]--;
    }

    public static boolean isActive() {
        return DEPTH.get()[0] > 0;
    }
}
