/*
 * Opened by ConquerorTomeItem around casts and cooldown queries of discounted researcher spells,
 * which cost a third of the mana and cooldown in the Conqueror's Grimoire.
 */
package com.allenia.goldswands.items;

/** Per-thread scope for the Conqueror's Grimoire discount (discounted researcher spells at 1/3 mana and cooldown). */
public final class ConquerorTomeState {

    private static final TomeDiscountScope SCOPE = new TomeDiscountScope(3);

    private ConquerorTomeState() {}

    public static void begin() { SCOPE.begin(); }

    public static void end() { SCOPE.end(); }

    public static boolean isActive() { return SCOPE.isActive(); }

    public static int scaleCooldown(int cooldownTicks) { return SCOPE.scale(cooldownTicks); }

    public static int scaleMana(int amount) { return SCOPE.scale(amount); }
}
