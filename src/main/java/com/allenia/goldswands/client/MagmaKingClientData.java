/*
 * Holds two maps keyed by entity id: one for the shield mask and start, one for cooldown start.
 * set replaces both entries at once. A zero mask removes the shields entry, so get returns null. A
 * negative cooldownStart removes that entry, so cooldownStart returns -1. Concurrent maps tolerate
 * writes and reads from different threads without extra locking.
 */
package com.allenia.goldswands.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side copy of each entity's Fire Shield state: the active shield mask,
 * the shields' start time and the cooldown start.
 */
public final class MagmaKingClientData {
    private static final Map<Integer, Shields> BY_ENTITY = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> COOLDOWN_START = new ConcurrentHashMap<>();

    public record Shields(int mask, long start) {}

    private MagmaKingClientData() {}

    public static void set(int entityId, int mask, long start, long cooldownStart) {
        if (mask == 0) {
            BY_ENTITY.remove(entityId);
        } else {
            BY_ENTITY.put(entityId, new Shields(mask, start));
        }
        if (cooldownStart < 0) {
            COOLDOWN_START.remove(entityId);
        } else {
            COOLDOWN_START.put(entityId, cooldownStart);
        }
    }

    public static Shields get(int entityId) {
        return BY_ENTITY.get(entityId);
    }

    public static long cooldownStart(int entityId) {
        return COOLDOWN_START.getOrDefault(entityId, -1L);
    }
}
