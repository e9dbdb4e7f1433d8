/*
 * Keeps a per-thread scope depth that VoidTomeItem and IceMasterStaffItem opens around casts and cooldown queries of
 * discounted spells (void spells, and any spell cast in the End). While the depth is above zero, scaleCooldown and scaleMana divide by 2.
 */
package com.allenia.goldswands.items;

/**
 * Per-thread scope for the Void Tome discount: discounted spells (void spells, and any spell cast in the End) cost 1/2 of the mana and cooldown
 * while it is open. Nested-safe (a counter), like {@link DracosianTomeState}.
 */
public final class VoidTomeState {

    private static final int DIVISOR = 2;
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[]{0});

    private VoidTomeState() {}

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

    /** Divides the cooldown while the scope is open, dropping the remainder. */
    public static int scaleCooldown(int cooldownTicks) {
        return isActive() ? cooldownTicks / DIVISOR : cooldownTicks;
    }

    /** Divides the mana cost while the scope is open, dropping the remainder. */
    public static int scaleMana(int amount) {
        return isActive() ? amount / DIVISOR : amount;
    }
}
