// Stand-in for Minecraft's ChunkGeneratorStructureState: the level seed and the structure placements of a generator (none: structures are not generated here).
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long seed;

    public ChunkGeneratorStructureState(long seed) { this.seed = seed; }

    public long getLevelSeed() { return seed; }
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) { return List.of(); }
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) { return m_255260_(structure); }
}
