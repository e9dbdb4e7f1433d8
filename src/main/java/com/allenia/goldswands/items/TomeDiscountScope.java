/*
 * A per-thread, nested-safe scope (a depth counter) that divides cooldowns and mana costs by a
 * fixed divisor while it is open. ClericTomeState, ConquerorTomeState and VoidTomeState each keep
 * one for their tome's discount.
 */
package com.allenia.goldswands.items;

final class TomeDiscountScope {

    private final int divisor;
    private final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[]{0});

    TomeDiscountScope(int divisor) {
        this.divisor = divisor;
    }

    void begin() {
        depth.get()[0]++;
    }

    /** Must be paired with {@link #begin()}; extra calls leave the depth at 0. */
    void end() {
        int[] d = depth.get();
        if (d[0] > 0) d[0]--;
    }

    boolean isActive() {
        return depth.get()[0] > 0;
    }

    /** Divides while the scope is open, dropping the remainder: 100 with divisor 3 gives 33. */
    int scale(int value) {
        return isActive() ? value / divisor : value;
    }
}
