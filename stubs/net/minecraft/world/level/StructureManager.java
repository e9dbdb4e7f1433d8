// Stand-in for Minecraft's StructureManager: finds structure starts recorded in a level's chunks (the world records none on its own: structures are not generated).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) { this.level = level; }

    public StructureStart getStartForStructure(SectionPos section, Structure structure, ChunkAccess chunk) {
        StructureStart s = chunk.m_213652_(structure);
        return s != null ? s : StructureStart.f_73561_;
    }
    public StructureCheckResult checkStructurePresence(net.minecraft.world.level.ChunkPos pos, Structure structure, boolean skipReferenced) {
        StructureStart s = level.m_6325_(pos.x, pos.z).m_213652_(structure);
        return s != null && s.m_73603_() ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
    }
    /** The start of the structure whose overall box holds the position (starts are looked up in the position's chunk). */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        StructureStart s = level.m_46865_(pos).m_213652_(structure);
        return s != null && s.m_73603_() && s.m_73601_().m_71051_(pos) ? s : StructureStart.f_73561_;
    }
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        StructureStart s = m_220494_(pos, structure);
        if (!s.m_73603_()) return s;
        for (StructurePiece p : s.m_73602_()) if (p.m_73547_().m_71051_(pos)) return s;
        return StructureStart.f_73561_;
    }
    public StructureStart getStructureAt(BlockPos pos, Structure structure) { return m_220494_(pos, structure); }
}
