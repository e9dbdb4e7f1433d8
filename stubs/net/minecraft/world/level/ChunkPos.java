// Stand-in for Minecraft's ChunkPos: a chunk's x/z with its block bounds and long packing.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Hashes the packed long; the game's ChunkPos hash mixes x and z its own way, so hash orders
 * differ.
 */
public class ChunkPos {
    public final int f_45578_, f_45579_;
    public final int x, z;

    public ChunkPos(int x, int z) { this.f_45578_ = this.x = x; this.f_45579_ = this.z = z; }
    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long m_45589_(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }
    public long m_45588_() { return m_45589_(x, z); }
    public long toLong() { return m_45588_(); }
    public int m_45604_() { return x << 4; }
    public int m_45605_() { return z << 4; }
    public int m_45608_() { return (x << 4) + 15; }
    public int m_45609_() { return (z << 4) + 15; }
    public int getMinBlockX() { return m_45604_(); }
    public int getMinBlockZ() { return m_45605_(); }
    public int m_151390_() { return (x << 4) + 8; }
    public int m_151393_() { return (z << 4) + 8; }
    public BlockPos m_151384_(int x, int y, int z) { return new BlockPos(m_45604_() + x, y, m_45605_() + z); }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return Long.hashCode(m_45588_()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
