// Stand-in for Minecraft's WorldBorder: a square border by centre and size (no shrinking over time, no damage).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * There are no setters, so the centre stays at 0,0 and the size keeps its default, unlike
     * Minecraft's setCenter and setSize.
     */
    private double centerX, centerZ, size = 5.9999968E7;

    public double m_61959_() { return size; }
    public double m_6347_() { return centerX; }
    public double m_6345_() { return centerZ; }
    public boolean m_156093_(double x, double z) { return x >= centerX - size / 2 && x < centerX + size / 2 && z >= centerZ - size / 2 && z < centerZ + size / 2; }
    public boolean m_61937_(BlockPos pos) { return m_156093_(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5); }
    public boolean isWithinBounds(BlockPos pos) { return m_61937_(pos); }
    public BlockPos m_187569_(double x, double y, double z) {
        double h = size / 2;
        return BlockPos.m_274561_(Math.max(centerX - h, Math.min(centerX + h - 1, x)), y, Math.max(centerZ - h, Math.min(centerZ + h - 1, z)));
    }
    public BlockPos clampToBounds(double x, double y, double z) { return m_187569_(x, y, z); }
}
