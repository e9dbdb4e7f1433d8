/*
 * Marks which players are in the middle of a True Wild Magic cast, in a static set of UUIDs.
 * beginCast adds a player, endCast removes them, and isActive queries the set. Each beginCast
 * needs a matching endCast, or the player stays marked.
 */
package com.allenia.goldswands.items;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Tracks which players are currently inside a True Wild Magic cast, so spell engines can check
 * {@link #isActive}.
 */
public class TrueWildMagicState {
    /**
     * A single set shared by all players and levels; it stores UUIDs rather than Player objects.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();

    private TrueWildMagicState() {}

    public static void beginCast(Player player) {
        ACTIVE.add(player.m_20148_());
    }

    public static void endCast(Player player) {
        ACTIVE.remove(player.m_20148_());
    }

    /** Whether {@code player} is currently inside a True Wild Magic cast. */
    public static boolean isActive(Player player) {
        return ACTIVE.contains(player.m_20148_());
    }
}
