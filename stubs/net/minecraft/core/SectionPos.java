// Stand-in for Minecraft's SectionPos: block <-> chunk-section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }
    public static int m_123171_(int block) { return block >> 4; }
    public static int m_123223_(int section) { return section << 4; }
    public static int blockToSectionCoord(int block) { return m_123171_(block); }
    public static int sectionToBlockCoord(int section) { return m_123223_(section); }
    public static SectionPos m_123199_(BlockPos p) { return new SectionPos(m_123171_(p.m_123341_()), m_123171_(p.m_123342_()), m_123171_(p.m_123343_())); }
}
