/*
 * Holds the permission levels passed to the commands' requires predicates. ManaItemsCommand uses
 * EVERYONE and PlaceStructureCommand uses CHEAT.
 */
package com.allenia.goldswands.command;

/**
 * Permission levels for the mod's slash commands.
 *
 * Levels follow vanilla semantics: 0 is any player, 1 bypasses spawn protection, 2 is the
 * normal cheat-command tier (/give, /tp, /effect, ...), 3+ is admin.
 */
public final class ModCommandPermissions {
    /** Any player may run the command. */
    public static final int EVERYONE = 0;

    /** Standard op-only cheat commands (matches the vanilla cheat tier). */
    public static final int CHEAT = 2;

    /**
     * The private constructor means the class serves only as a holder for these constants.
     */
    private ModCommandPermissions() {
    }
}
