package com.allenia.goldswands.items;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Tracks which players are currently mid-cast of a free Hermittome spell.
 * Set when the cast begins and cleared when it ends.
 */
public class HermitFreeCastState {

    private static final Set<UUID> ACTIVE = new HashSet<>();

    private HermitFreeCastState() {}

    public static void beginCast(Player player) {
        ACTIVE.add(player.m_20148_());
    }

    public static void endCast(Player player) {
        ACTIVE.remove(player.m_20148_());
    }

    public static boolean isActive(Player player) {
        return ACTIVE.contains(player.m_20148_());
    }
}
