// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per spacing-sized cell, at a seeded random offset within the cell minus the separation.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation, salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) { this.spacing = spacing; this.separation = separation; this.salt = salt; }

    public int spacing() { return spacing; }
    public int separation() { return separation; }
    public ChunkPos m_227008_(long seed, int x, int z) {
        int cx = Math.floorDiv(x, spacing), cz = Math.floorDiv(z, spacing);
        RandomSource r = RandomSource.m_216335_(cx * 341873128712L + cz * 132897987541L + seed + salt);
        int range = spacing - separation;
        // This is always a linear spread; Minecraft also has a triangular spread type for these
        // offsets, which this stub does not model.
        return new ChunkPos(cx * spacing + r.m_188503_(range), cz * spacing + r.m_188503_(range));
    }
    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) { return m_227008_(seed, x, z); }
}
