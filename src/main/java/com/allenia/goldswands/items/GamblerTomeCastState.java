package com.allenia.goldswands.items;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Marks players whose cast is currently going through the Gambler's Tome,
 * tracked by player UUID.
 */
public class GamblerTomeCastState {
    private static final Set<UUID> ACTIVE = new HashSet<>();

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
