package com.allenia.goldswands.items;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Tracks which players are currently casting through the Apprentice's Tome. Set and cleared
 * around the tome's own {@code tryCast}.
 */
public class ApprenticeTomeState {

    /** Mana cost multiplier for Apprentice's Tome casts. */
    public static final double MANA_MULTIPLIER = 1.5;

    private static final Set<UUID> ACTIVE = new HashSet<>();

    public static void beginCast(Player player) { ACTIVE.add(player.m_20148_()); }
    public static void endCast(Player player)   { ACTIVE.remove(player.m_20148_()); }
    public static boolean isActive(Player player) { return ACTIVE.contains(player.m_20148_()); }
}
