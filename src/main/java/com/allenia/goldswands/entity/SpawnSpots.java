/*
 * Finds a collision-free position for an entity near a preferred point, trying up to two blocks
 * higher before using the caller's fallback.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Helpers for dropping helper entities near a point without burying them. */
public final class SpawnSpots {

    private SpawnSpots() {}

    /**
     * Returns the first spot at {@code preferred} or up to two blocks above it where the
     * entity's own shape fits without colliding; otherwise {@code fallback}.
     */
    public static Vec3 clearSpot(Level level, Entity entity, Vec3 preferred, Vec3 fallback) {
        // Tries dy = 0, 1 and 2 in order, so the lowest free spot wins.
        for (int dy = 0; dy <= 2; dy++) {
            Vec3 candidate = preferred.m_82520_(0, dy, 0);
            if (fits(level, entity, candidate)) return candidate;
        }
        return fallback;
    }

    private static boolean fits(Level level, Entity entity, Vec3 pos) {
        // Builds the entity's box from its dimensions for its current pose, moved to the candidate
        // position.
        AABB box = entity.m_6972_(entity.m_20089_()).m_20393_(pos);
        return level.m_45756_(entity, box);
    }
}
