// Stand-in for Minecraft's SynchedEntityData: keeps each defined value by id and tells the entity when one changes; no packets.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** Gives the next free id for the class, after the ids of its superclasses, as the game does. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner) + 1;
        } else {
            int base = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) { base = NEXT_ID.get(c) + 1; break; }
            }
            id = base;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_ID.put(owner, id);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data value " + key.m_135015_() + " for " + entity.getClass().getSimpleName());
        return (T) values.get(key.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(value, m_135370_(key))) {
            values.put(key.m_135015_(), key.m_135016_().m_7020_(value));
            // Only the entity is told here; the game also marks the value and the data dirty so
            // the change is sent.
            entity.m_7350_(key);
        }
    }
}
