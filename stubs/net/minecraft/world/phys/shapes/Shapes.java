// Stand-in for Minecraft's Shapes: empty, full-block and box shapes, and joins (AND as box intersections, OR as box lists).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 < x2 && y1 < y2 && z1 < z2 ? new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))) : EMPTY;
    }
    public static VoxelShape m_83064_(AABB b) { return m_83048_(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83113_(a, b, BooleanOp.f_82695_); }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        VoxelShape r = first;
        for (VoxelShape s : rest) r = m_83110_(r, s);
        return r;
    }
    /** Joins two shapes: OR keeps both box lists, AND keeps the overlaps; other operations keep the first shape's boxes. */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        if (op == BooleanOp.f_82695_) { out.addAll(a.boxes); out.addAll(b.boxes); }
        else if (op == BooleanOp.f_82689_) {
            for (AABB x : a.boxes) for (AABB y : b.boxes) if (x.m_82381_(y)) out.add(x.m_82323_(y));
        } else out.addAll(a.boxes);
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }
}
