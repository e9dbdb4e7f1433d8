// Stand-in for Minecraft's BoundingBox: an inclusive integer box with spans, centre, containment and intersection.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Bounds are inclusive on every axis, so a single block spans one; move and encapsulate change
 * this box, while inflatedBy makes a new one.
 */
public class BoundingBox {
    private int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Inverted corners are swapped silently here, where Minecraft also logs them as invalid.
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public BoundingBox(BlockPos pos) { this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    public int m_162395_() { return minX; }
    public int m_162396_() { return minY; }
    public int m_162398_() { return minZ; }
    public int m_162399_() { return maxX; }
    public int m_162400_() { return maxY; }
    public int m_162401_() { return maxZ; }
    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }
    public int m_71056_() { return maxX - minX + 1; }
    public int m_71057_() { return maxY - minY + 1; }
    public int m_71058_() { return maxZ - minZ + 1; }
    public int getXSpan() { return m_71056_(); }
    public int getYSpan() { return m_71057_(); }
    public int getZSpan() { return m_71058_(); }
    /**
     * Rounds down toward the low corner: minX 0 and maxX 3 give a span of 4 and centre x 2.
     */
    public BlockPos m_162394_() { return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2); }
    public BlockPos getCenter() { return m_162394_(); }
    public boolean m_71051_(Vec3i p) { return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123343_() >= minZ && p.m_123343_() <= maxZ && p.m_123342_() >= minY && p.m_123342_() <= maxY; }
    public boolean isInside(Vec3i p) { return m_71051_(p); }
    public boolean m_71049_(BoundingBox o) { return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY; }
    public boolean intersects(BoundingBox o) { return m_71049_(o); }
    public BoundingBox m_191961_(int d) { return new BoundingBox(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public BoundingBox m_162367_(int dx, int dy, int dz) { minX += dx; minY += dy; minZ += dz; maxX += dx; maxY += dy; maxZ += dz; return this; }
    public BoundingBox m_162386_(BoundingBox o) {
        minX = Math.min(minX, o.minX); minY = Math.min(minY, o.minY); minZ = Math.min(minZ, o.minZ);
        maxX = Math.max(maxX, o.maxX); maxY = Math.max(maxY, o.maxY); maxZ = Math.max(maxZ, o.maxZ);
        return this;
    }
    @Override public boolean equals(Object o) { return o instanceof BoundingBox b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ; }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
    @Override public String toString() { return "BoundingBox{" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "}"; }
}
