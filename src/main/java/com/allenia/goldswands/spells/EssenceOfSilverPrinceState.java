package com.allenia.goldswands.spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player state for Essence of Silver Prince's chain mechanic. Stores armed/level,
 * corruption and a 30-minute cooldown in PersistentData.
 *
 * Rules:
 * - arm → armed at level 1
 * - addLevel → advance level while armed
 * - breakChain / consume → disarm; 30-min cooldown begins
 */
public class EssenceOfSilverPrinceState {

    /** 30 minutes at 20 ticks/second. */
    public static final int COOLDOWN_TICKS = 30 * 60 * 20;

    private static final String TAG_ARMED = "goldswands_essence_armed";
    private static final String TAG_LEVEL = "goldswands_essence_level";
    private static final String TAG_COOLDOWN_END = "goldswands_essence_cooldown_end";
    private static final String TAG_CORRUPTION = "goldswands_essence_corruption";

    private EssenceOfSilverPrinceState() {}

    public static boolean isArmed(Player player) {
        return player.getPersistentData().m_128471_(TAG_ARMED);
    }

    public static int getLevel(Player player) {
        return Math.max(1, player.getPersistentData().m_128451_(TAG_LEVEL));
    }

    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128454_(TAG_COOLDOWN_END);
    }

    public static int getCorruption(Player player) {
        return player.getPersistentData().m_128451_(TAG_CORRUPTION);
    }

    public static void arm(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TAG_ARMED, true);
        data.m_128405_(TAG_LEVEL, 1);
    }

    /** Re-arm at a transferred level, keeping the current level if it is higher (at least 1). */
    public static void inheritLevel(Player player, int level) {
        CompoundTag data = player.getPersistentData();
        int current = data.m_128471_(TAG_ARMED) ? data.m_128451_(TAG_LEVEL) : 0;
        data.m_128379_(TAG_ARMED, true);
        data.m_128405_(TAG_LEVEL, Math.max(Math.max(1, current), level));
    }

    public static void addLevel(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(TAG_ARMED)) return;
        data.m_128405_(TAG_LEVEL, data.m_128451_(TAG_LEVEL) + 1);
    }

    public static void breakChain(Player player, long now) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(TAG_ARMED)) return;
        data.m_128473_(TAG_ARMED);
        data.m_128473_(TAG_LEVEL);
        data.m_128356_(TAG_COOLDOWN_END, now + COOLDOWN_TICKS);
    }

    public static void consume(Player player, long now) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_ARMED);
        data.m_128473_(TAG_LEVEL);
        data.m_128356_(TAG_COOLDOWN_END, now + COOLDOWN_TICKS);
    }

    /** Returns the new total. */
    public static int addCorruption(Player player) {
        CompoundTag data = player.getPersistentData();
        int next = data.m_128451_(TAG_CORRUPTION) + 1;
        data.m_128405_(TAG_CORRUPTION, next);
        return next;
    }

    /** Set the corruption absolutely, clamped at 0. */
    public static void setCorruption(Player player, int value) {
        player.getPersistentData().m_128405_(TAG_CORRUPTION, Math.max(0, value));
    }

    public static void resetOnDeath(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_ARMED);
        data.m_128473_(TAG_LEVEL);
        data.m_128473_(TAG_CORRUPTION);
        // Cooldown survives death.
    }
}
