// Stand-in for Minecraft's EntityDataSerializer: a value type of synced entity data; copies values, no network encoding.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    default T m_7020_(T value) { return value; }
}
