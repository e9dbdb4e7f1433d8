/*
 * Holds every player's balance in cents in the overworld's saved data. Writes go through add,
 * which updates the map, marks the data dirty and pushes the new balance to the player via EcoSync
 * when they are online. Reads fall back to zero for unknown players.
 */
package com.allenia.goldswands.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Player balances in cents, kept in the overworld's saved data. Players not
 * in the map have a balance of zero.
 */
public final class EcoBalances extends SavedData {

    private static final String ID = "goldswands_eco_balances";

    private final Map<UUID, Long> balances = new HashMap<>();

    private EcoBalances() {}

    private static EcoBalances get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(EcoBalances::load, EcoBalances::new, ID);
    }

    /** Balance in cents; 0 if the player has no entry. */
    public static long get(MinecraftServer server, UUID player) {
        // Unknown players read 0 without getting an entry.
        return get(server).balances.getOrDefault(player, 0L);
    }

    /** Adds (possibly negative) cents, syncs the player if online and returns the new balance. */
    public static long add(MinecraftServer server, UUID player, long cents) {
        EcoBalances data = get(server);
        // Example: a stored 500 plus cents of -200 gives 300, which is stored and synced; the
        // result can drop below zero, since no floor is applied.
        long updated = data.balances.getOrDefault(player, 0L) + cents;
        data.balances.put(player, updated);
        data.m_77762_();
        EcoSync.send(server, player);
        return updated;
    }

    /** Snapshot of every stored balance. */
    public static Map<UUID, Long> all(MinecraftServer server) {
        // An immutable snapshot; later changes don't show in it.
        return Map.copyOf(get(server).balances);
    }

    private static EcoBalances load(CompoundTag tag) {
        EcoBalances data = new EcoBalances();
        // A missing Balances tag yields no entries, so everyone starts at zero.
        CompoundTag map = tag.m_128469_("Balances");
        for (String key : map.m_128431_()) {
            try {
                data.balances.put(UUID.fromString(key), map.m_128454_(key));
            } catch (IllegalArgumentException ignored) {
                // Corrupt key: drop that one entry, keep the rest.
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag map = new CompoundTag();
        // Keys are UUID strings, the form load parses back with UUID.fromString.
        balances.forEach((id, cents) -> map.m_128356_(id.toString(), cents));
        tag.m_128365_("Balances", map);
        return tag;
    }
}
