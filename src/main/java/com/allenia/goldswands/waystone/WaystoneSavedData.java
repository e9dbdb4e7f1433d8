/*
 * Stores every waystone waypoint, plus the set of ids marked private, as one server-wide
 * saved-data object. Callers reach it through get, then read or change records by UUID. Each
 * change flags the data for saving. load and the save override turn the whole map into a single
 * list of compound tags and back.
 */
package com.allenia.goldswands.waystone;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class WaystoneSavedData extends SavedData {

    /**
     * This key names the saved-data entry. Changing it would stop earlier saves from being found.
     */
    private static final String ID = "goldswands_waystones";

    public record Waypoint(UUID id, String name, ResourceKey<Level> dimension, BlockPos pos, UUID owner) {}

    /**
     * A LinkedHashMap keeps insertion order, so all() and the saved list follow it. rename puts to
     * an existing key, which keeps that waypoint's place.
     */
    private final Map<UUID, Waypoint> waypoints = new LinkedHashMap<>();

    /**
     * Privacy is held apart from the records, so adding or renaming a waypoint never changes it.
     */
    private final Set<UUID> privateIds = new HashSet<>();

    /**
     * Loads the object with load, or creates an empty one, on first use. Later calls return the
     * same shared instance.
     */
    public static WaystoneSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                WaystoneSavedData::load, WaystoneSavedData::new, ID);
    }

    /**
     * The same id replaces the old record in place.
     */
    public void addWaypoint(UUID id, String name, ResourceKey<Level> dim, BlockPos pos, UUID owner) {
        waypoints.put(id, new Waypoint(id, name, dim, pos, owner));
        m_77762_();
    }

    public void rename(UUID id, String newName) {
        Waypoint wp = waypoints.get(id);
        if (wp == null) return;
        // Records are immutable, so a renamed copy is built from the old fields.
        waypoints.put(id, new Waypoint(wp.id(), newName, wp.dimension(), wp.pos(), wp.owner()));
        m_77762_();
    }

    public void remove(UUID id) {
        privateIds.remove(id);
        if (waypoints.remove(id) != null) m_77762_();
    }

    public boolean isPrivate(UUID id) {
        return privateIds.contains(id);
    }

    // Adds the id if absent, otherwise removes it; returns the new private state.
    public boolean togglePrivate(UUID id) {
        // add returns true for a new id, and the short-circuit skips remove. For an existing id,
        // add is false and remove returns true, giving false.
        boolean nowPrivate = privateIds.add(id) || !privateIds.remove(id);
        m_77762_();
        return nowPrivate;
    }

    @Nullable
    public Waypoint get(UUID id) {
        return waypoints.get(id);
    }

    /**
     * This returns the map's live values view, not a snapshot.
     */
    public Collection<Waypoint> all() {
        return waypoints.values();
    }

    public static WaystoneSavedData load(CompoundTag tag) {
        WaystoneSavedData data = new WaystoneSavedData();
        // Only compound entries (tag type 10) are read.
        ListTag list = tag.m_128437_("Waypoints", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            UUID id = t.m_128342_("Id");
            String name = t.m_128461_("Name");
            ResourceKey<Level> dim = ResourceKey.m_135785_(
                    Registries.f_256858_, new ResourceLocation(t.m_128461_("Dimension")));
            BlockPos pos = new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
            UUID owner = t.m_128342_("Owner");
            data.waypoints.put(id, new Waypoint(id, name, dim, pos, owner));
            // Private is written only when true, so a missing flag reads as false.
            if (t.m_128471_("Private")) data.privateIds.add(id);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Waypoint wp : waypoints.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", wp.id());
            t.m_128359_("Name", wp.name());
            t.m_128359_("Dimension", wp.dimension().m_135782_().toString());
            t.m_128405_("X", wp.pos().m_123341_());
            t.m_128405_("Y", wp.pos().m_123342_());
            t.m_128405_("Z", wp.pos().m_123343_());
            t.m_128362_("Owner", wp.owner());
            if (privateIds.contains(wp.id())) t.m_128379_("Private", true);
            list.add(t);
        }
        tag.m_128365_("Waypoints", list);
        return tag;
    }
}
