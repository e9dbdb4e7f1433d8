// Stand-in for Minecraft's SectionPos: block <-> chunk-section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }
    public static int m_123171_(int block) { return block >> 4; }
    public static int m_123223_(int section) { return section << 4; }
    public static int blockToSectionCoord(int block) { return m_123171_(block); }
    public static int sectionToBlockCoord(int section) { return m_123223_(section); }
    /** The lowest section of a chunk column. */
    public static SectionPos m_175562_(net.minecraft.world.level.chunk.ChunkAccess chunk) {
        return new SectionPos(chunk.m_7697_().f_45578_, chunk.m_141937_() >> 4, chunk.m_7697_().f_45579_);
    }
    public static SectionPos bottomOf(net.minecraft.world.level.chunk.ChunkAccess chunk) { return m_175562_(chunk); }
    public static SectionPos m_123199_(BlockPos p) { return new SectionPos(m_123171_(p.m_123341_()), m_123171_(p.m_123342_()), m_123171_(p.m_123343_())); }
}
