/*
 * Opened by VoidTomeItem and IceMasterStaffItem around casts and cooldown queries of discounted
 * spells (void spells, and any spell cast in the End), which cost half the mana and cooldown.
 */
package com.allenia.goldswands.items;

/** Per-thread scope for the Void Tome discount (discounted spells at 1/2 mana and cooldown). */
public final class VoidTomeState {

    private static final TomeDiscountScope SCOPE = new TomeDiscountScope(2);

    private VoidTomeState() {}

    public static void begin() { SCOPE.begin(); }

    public static void end() { SCOPE.end(); }

    public static boolean isActive() { return SCOPE.isActive(); }

    public static int scaleCooldown(int cooldownTicks) { return SCOPE.scale(cooldownTicks); }

    public static int scaleMana(int amount) { return SCOPE.scale(amount); }
}
