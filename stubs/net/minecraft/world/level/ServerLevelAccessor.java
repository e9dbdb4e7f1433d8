// Stand-in for Minecraft's ServerLevelAccessor: a level accessor that knows its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    default ServerLevel getLevel() { return m_6018_(); }
    default void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity p : entity.m_20197_()) m_47205_(p);
    }
    default void addFreshEntityWithPassengers(Entity entity) { m_47205_(entity); }
}
