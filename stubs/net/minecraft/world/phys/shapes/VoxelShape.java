// Stand-in for Minecraft's VoxelShape: a shape kept as a list of boxes (bounds, move, extents); no voxel grid.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return Collections.unmodifiableList(boxes); }
    public VoxelShape m_83216_(double x, double y, double z) {
        List<AABB> l = new ArrayList<>();
        for (AABB b : boxes) l.add(b.m_82386_(x, y, z));
        return new VoxelShape(l);
    }
    public double m_83288_(Direction.Axis a) { double m = Double.POSITIVE_INFINITY; for (AABB b : boxes) m = Math.min(m, a.m_6150_(b.minX, b.minY, b.minZ)); return m; }
    public double m_83297_(Direction.Axis a) { double m = Double.NEGATIVE_INFINITY; for (AABB b : boxes) m = Math.max(m, a.m_6150_(b.maxX, b.maxY, b.maxZ)); return m; }
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.m_82367_(b);
        return r;
    }
    /**
     * Returns this shape unchanged, whereas Minecraft's optimize rebuilds the shape by joining all
     * of its boxes into one.
     */
    public VoxelShape m_83296_() { return this; }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
