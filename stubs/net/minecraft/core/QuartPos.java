// Stand-in for Minecraft's QuartPos: block <-> quarter-chunk (biome cell) coordinates.
package net.minecraft.core;

public final class QuartPos {
    public static int m_175400_(int block) { return block >> 2; }
    public static int m_175402_(int quart) { return quart << 2; }
}
