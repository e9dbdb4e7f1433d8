// Stand-in for Minecraft's CollisionContext: who a shape query is for (an entity, or nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82749_() { return EntityCollisionContext.f_82868_; }
    static CollisionContext m_82750_(Entity e) { return new EntityCollisionContext(e); }
    /** Whether the entity stands above the shape at the position (always for nobody). */
    default boolean m_6513_(VoxelShape shape, net.minecraft.core.BlockPos pos, boolean canAscend) {
        Entity e = this instanceof EntityCollisionContext c ? c.m_193113_() : null;
        return e == null || e.m_20186_() > pos.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y) - 1.0E-5F;
    }
}
