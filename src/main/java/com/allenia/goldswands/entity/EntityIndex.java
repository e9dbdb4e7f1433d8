/*
 * Keeps server-side lookups of loaded entities, filled from join events and emptied by leave
 * events and server stop. BY_UUID maps each joined entity's UUID to that entity. BY_CLASS keeps,
 * for each class in TRACKED, an identity set of joined entities that are instances of it. find and
 * loaded both skip entries whose m_213877_ check is true, so a stale entry is hidden rather than
 * returned.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.dragons.TameDragon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side index of loaded entities, by UUID and by tracked class, so lookups don't have to scan the
 * level.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class EntityIndex {

    /**
     * The most recent joiner for a UUID replaces any earlier entry. Client-side joins are never
     * recorded.
     */
    private static final Map<UUID, Entity> BY_UUID = new HashMap<>();

    // Classes that can be queried through loaded(). Membership is an instanceof check when an entity joins,
    // so a class must be listed here before it can be queried.
    private static final List<Class<? extends Entity>> TRACKED = List.of(
            DracosisEntity.class,
            StonebirdEntity.class,
            DracosianStrikerEntity.class,
            DracosisBossEntity.class,
            TameDragon.class,
            VoidScavengerEntity.class,
            AbyssalMawEntity.class,
            TheVoidEntity.class);

    // Identity-based sets: entities are compared by reference.
    private static final Map<Class<? extends Entity>, Set<Entity>> BY_CLASS = new HashMap<>();
    static {
        // Every tracked class gets its set up front, so BY_CLASS.get in onJoin and onLeave never
        // returns null for a TRACKED class.
        for (Class<? extends Entity> c : TRACKED) {
            BY_CLASS.put(c, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
    }

    private EntityIndex() {}

    /** Live entity for a UUID, or null if it isn't loaded. */
    @Nullable
    public static Entity find(UUID id) {
        Entity e = BY_UUID.get(id);
        // Returns null both for an unknown UUID and for an entry that is still mapped but fails
        // the m_213877_ check. Such an entry is not removed here.
        return (e == null || e.m_213877_()) ? null : e;
    }

    /** Every still-live tracked entity assignable to {@code type}. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> List<T> loaded(Class<T> type) {
        // The lookup needs the exact class as a key. A class that is not itself listed throws,
        // even if it is a subclass or superclass of a tracked one.
        Set<Entity> set = BY_CLASS.get(type);
        if (set == null) {
            throw new IllegalArgumentException(type + " is not tracked by EntityIndex");
        }
        // A new list is built on each call, so callers may change it. Its order follows
        // identity-set iteration, not join order.
        List<T> out = new ArrayList<>(set.size());
        for (Entity e : set) {
            if (!e.m_213877_()) {
                out.add((T) e);
            }
        }
        return out;
    }

    /**
     * LOWEST priority with receiveCanceled=false means this runs after other handlers, and any
     * join they cancel (such as the electric golem fireball) is never indexed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity e = event.getEntity();
        // An entity that matches several tracked classes is added to each of their sets.
        BY_UUID.put(e.m_20148_(), e);
        for (Class<? extends Entity> c : TRACKED) {
            if (c.isInstance(e)) {
                BY_CLASS.get(c).add(e);
            }
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity e = event.getEntity();
        // The two-argument remove only drops the mapping while it still points to this entity. A
        // newer entity with the same UUID that joined earlier keeps its entry.
        BY_UUID.remove(e.m_20148_(), e);
        for (Class<? extends Entity> c : TRACKED) {
            if (c.isInstance(e)) {
                BY_CLASS.get(c).remove(e);
            }
        }
    }

    // Drop all entity references once the server has stopped.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        BY_UUID.clear();
        // The sets are cleared rather than removed, so every TRACKED key stays present and
        // loaded() keeps working after a restart in the same process.
        for (Set<Entity> s : BY_CLASS.values()) {
            s.clear();
        }
    }
}
