/*
 * Stores every Void Portal per owner UUID in the overworld's saved data and keeps the portal
 * entities' linked flag in step with it. open and remove edit the owner's list, mark the data
 * dirty, spawn or discard the matching entity and then call refreshLinks. That method finds each
 * stored portal's entity near its centre and sets it linked when the owner has two or more
 * portals. next gives the ring traversal, wrapping from the last-opened portal back to the first.
 * load and the save override convert the map to and from NBT under the "Owners" and "Portals"
 * lists.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.VoidPortalEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Every live Void Portal, by owner UUID, persisted in the overworld's {@link SavedData}. Each owner has a
 * LIST — a single portal stays unlinked, two or more link into a ring (walking through one leads to the
 * next). Removing a portal re-links the owner's remaining portals.
 */
public final class VoidPortals extends SavedData {

    /**
     * Key under which this data is stored in the overworld's saved-data storage.
     */
    private static final String NAME = "goldswands_void_portals";
    /** Lifetime (30s) of a portal opened by a fake player. */
    private static final int MAGE_PORTAL_TICKS = 600;

    /**
     * One portal's stored home. {@code expires} is the server game-time it lapses; {@code 0} means it stands
     * indefinitely.
     */
    public record Rec(UUID id, ResourceKey<Level> dimension, Vec3 centre, Direction face, Direction up, long expires) {}

    /** owner → their portals, in the order they were opened. */
    private final Map<UUID, List<Rec>> byOwner = new HashMap<>();

    /**
     * Always uses the overworld's storage, whichever dimension the portals are in. If nothing is
     * saved yet, a new empty instance is created.
     */
    public static VoidPortals get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(VoidPortals::load, VoidPortals::new, NAME);
    }

    /** Add a portal for {@code owner} and re-link their set: a single portal stays unlinked, two or more link
     *  into a ring. A new portal never replaces an existing one. */
    public void open(ServerLevel level, ServerPlayer owner, Vec3 centre, Direction face, Direction up) {
        // Portals opened by fake players lapse after a fixed time; others stand indefinitely.
        long expires = owner instanceof FakePlayer ? level.m_46467_() + MAGE_PORTAL_TICKS : 0;
        // Each portal gets a fresh random id, which is what matches the entity to its record in
        // remove, refreshLinks and next.
        Rec rec = new Rec(UUID.randomUUID(), level.m_46472_(), centre, face, up, expires);
        // Appending keeps the opening order, and that order defines the ring order used by next.
        byOwner.computeIfAbsent(owner.m_20148_(), k -> new ArrayList<>()).add(rec);
        // Marks the data dirty so the new record is written on the next save.
        m_77762_();
        VoidPortalEntity portal = new VoidPortalEntity(ModEntities.VOID_PORTAL.get(), level);
        portal.setup(rec.id(), owner.m_20148_(), face, up, centre);
        level.m_7967_(portal);
        // Refreshing after the spawn lets the new entity itself receive the linked flag; for
        // example, a second portal links both the first and itself.
        refreshLinks(level.m_7654_(), owner.m_20148_());
    }

    /** Remove one portal (by id), discard its entity and re-link the rest of its owner's portals. */
    public void remove(MinecraftServer server, UUID portalId) {
        // Stops at the first owner whose list holds the id. Inside a list, the last matching
        // record is the one removed.
        for (var e : byOwner.entrySet()) {
            Rec gone = null;
            for (Rec r : e.getValue()) if (r.id().equals(portalId)) gone = r;
            if (gone == null) continue;
            e.getValue().remove(gone);
            m_77762_();
            // The dimension may not resolve to a level, and then only the stored record is
            // dropped.
            ServerLevel level = server.m_129880_(gone.dimension());
            if (level != null) {
                for (VoidPortalEntity p : level.m_45976_(VoidPortalEntity.class,
                        new AABB(gone.centre(), gone.centre()).m_82400_(1.5))) {
                    if (portalId.equals(p.portalId())) p.m_146870_();
                }
            }
            // Re-links the remaining portals; one left alone is set unlinked.
            refreshLinks(server, e.getKey());
            return;
        }
    }

    /** Is a portal still stored under this id. */
    public boolean exists(UUID portalId) {
        for (List<Rec> list : byOwner.values())
            for (Rec r : list) if (r.id().equals(portalId)) return true;
        return false;
    }

    /** Drop a portal whose lifetime has lapsed. */
    public void expireIfDue(MinecraftServer server, UUID portalId, long now) {
        for (List<Rec> list : byOwner.values()) {
            for (Rec r : list) {
                // A stored expiry of 0 never lapses. Returning straight after remove means
                // iteration never continues over the list that remove just changed.
                if (r.id().equals(portalId) && r.expires() > 0 && now >= r.expires()) { remove(server, portalId); return; }
            }
        }
    }

    /** The next portal after {@code portalId} in {@code owner}'s ring (wrapping), or {@code null} if the owner has
     *  fewer than two portals or none with that id. */
    @Nullable
    public Rec next(UUID owner, UUID portalId) {
        // With portals A, B and C, next for C wraps to A; with a single portal, or none, it
        // returns null.
        List<Rec> list = byOwner.get(owner);
        if (list == null || list.size() < 2) return null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(portalId)) return list.get((i + 1) % list.size());
        }
        return null;
    }

    /** Push the link state to each of {@code owner}'s loaded portal entities: linked while they have 2+ portals. */
    private void refreshLinks(MinecraftServer server, UUID owner) {
        List<Rec> list = byOwner.getOrDefault(owner, List.of());
        for (Rec r : list) {
            ServerLevel level = server.m_129880_(r.dimension());
            if (level == null) continue;
            for (VoidPortalEntity p : level.m_45976_(VoidPortalEntity.class,
                    new AABB(r.centre(), r.centre()).m_82400_(1.5))) {
                // Entities outside loaded chunks or away from their stored centre are not updated
                // here.
                if (r.id().equals(p.portalId())) p.setLinked(list.size() >= 2);
            }
        }
    }

    /** Is {@code owner}'s ring linked (2+ portals). */
    public boolean isLinked(UUID owner) {
        return byOwner.getOrDefault(owner, List.of()).size() >= 2;
    }

    /**
     * Rebuilds the map from the "Owners" list of compound tags, each holding its owner UUID and a
     * "Portals" list.
     */
    static VoidPortals load(CompoundTag tag) {
        VoidPortals d = new VoidPortals();
        for (Tag entry : tag.m_128437_("Owners", 10)) {
            CompoundTag ownerTag = (CompoundTag) entry;
            List<Rec> list = new ArrayList<>();
            for (Tag portalTag : ownerTag.m_128437_("Portals", 10)) {
                CompoundTag t = (CompoundTag) portalTag;
                list.add(new Rec(t.m_128342_("Id"),
                        ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(t.m_128461_("Dim"))),
                        new Vec3(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z")),
                        Direction.m_122376_(t.m_128445_("Face")),
                        Direction.m_122376_(t.m_128445_("Up")),
                        t.m_128454_("Expires")));
            }
            // A duplicate owner UUID in the tag would replace the earlier owner's list.
            d.byOwner.put(ownerTag.m_128342_("Owner"), list);
        }
        return d;
    }

    /**
     * Writes only owners with at least one portal, so an emptied owner does not survive a reload.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag owners = new ListTag();
        byOwner.forEach((owner, list) -> {
            if (list.isEmpty()) return;
            CompoundTag o = new CompoundTag();
            o.m_128362_("Owner", owner);
            ListTag portals = new ListTag();
            for (Rec r : list) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("Id", r.id());
                // The dimension is saved as its resource-location string and rebuilt into a level
                // key in load.
                t.m_128359_("Dim", r.dimension().m_135782_().toString());
                t.m_128347_("X", r.centre().f_82479_);
                t.m_128347_("Y", r.centre().f_82480_);
                t.m_128347_("Z", r.centre().f_82481_);
                // Directions are saved as their index byte and turned back into a Direction from
                // the same index in load.
                t.m_128344_("Face", (byte) r.face().m_122411_());
                t.m_128344_("Up", (byte) r.up().m_122411_());
                // The absolute expiry tick is saved unchanged, so 0 still means indefinite after a
                // reload.
                t.m_128356_("Expires", r.expires());
                portals.add(t);
            }
            o.m_128365_("Portals", portals);
            owners.add(o);
        });
        tag.m_128365_("Owners", owners);
        return tag;
    }
}
