/*
 * Opened by ClericTomeItem around casts and cooldown queries of healing spells, which cost half
 * the mana and cooldown in the Cleric's Tome.
 */
package com.allenia.goldswands.items;

/** Per-thread scope for the Cleric's Tome discount (healing spells at 1/2 mana and cooldown). */
public final class ClericTomeState {

    private static final TomeDiscountScope SCOPE = new TomeDiscountScope(2);

    private ClericTomeState() {}

    public static void begin() { SCOPE.begin(); }

    public static void end() { SCOPE.end(); }

    public static boolean isActive() { return SCOPE.isActive(); }

    public static int scaleCooldown(int cooldownTicks) { return SCOPE.scale(cooldownTicks); }

    public static int scaleMana(int amount) { return SCOPE.scale(amount); }
}
