/*
 * Keeps a per-thread pair of scope depth and divisor that DracosianTomeItem opens around casts and
 * cooldown queries. scaleCooldown and scaleMana divide by the divisor only while the depth is
 * above zero.
 */
package com.allenia.goldswands.items;

/**
 * Per-thread scope holding the currently active Dracosian Tome discount
 * divisor, applied to cooldowns and mana costs while the scope is open.
 *
 * <p>Usage:
 *
 * <pre>{@code
 * final boolean discount = DracosianTomeItem.divisorFor(key) > 1;
 * if (discount) DracosianTomeState.begin(DracosianTomeItem.divisorFor(key));
 * try { ... cast or query cooldown ... }
 * finally { if (discount) DracosianTomeState.end(); }
 * }</pre>
 *
 * <p>The scope is nested-safe (counter), so nested casts don't unset
 * the discount prematurely.
 */
public final class DracosianTomeState {

    /** [depth, divisor] per thread. */
    private static final ThreadLocal<int[]> SCOPE = ThreadLocal.withInitial(() -> new int[]{0, 1});

    private DracosianTomeState() {}

    /** Activate a discount scope with the given divisor (at least 1). Nested-safe. */
    public static void begin(int divisor) {
        int[] s = SCOPE.get();
        s[0]++;
        // Each begin overwrites the divisor, and a value of 0 or below is raised to 1 so later
        // divisions never divide by zero.
        s[1] = Math.max(1, divisor);
    }

    /** End the discount scope. Must be paired with {@link #begin(int)}. */
    public static void end() {
        int[] s = SCOPE.get();
        // Extra end calls leave the depth at 0 rather than negative; only a return to 0 restores
        // divisor 1, so an inner begin's divisor lasts until the outermost end.
        if (s[0] > 0) s[0]--;
        if (s[0] == 0) s[1] = 1;
    }

    public static boolean isActive() {
        return SCOPE.get()[0] > 0;
    }

    /** Divide the cooldown by the active divisor when the discount is active. */
    public static int scaleCooldown(int cooldownTicks) {
        // Example: 100 ticks with divisor 3 gives 33, the remainder dropped.
        return isActive() ? cooldownTicks / SCOPE.get()[1] : cooldownTicks;
    }

    /** Divide mana cost by the active divisor when the discount is active. */
    public static int scaleMana(int amount) {
        return isActive() ? amount / SCOPE.get()[1] : amount;
    }
}
