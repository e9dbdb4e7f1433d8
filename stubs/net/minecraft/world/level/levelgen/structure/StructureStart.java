// Stand-in for Minecraft's StructureStart: a structure placed at a chunk with its pieces and overall box.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());
    public static final StructureStart INVALID_START = f_73561_;
    @Nullable private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private int references;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieces = pieces;
    }

    public boolean m_73603_() { return !pieces.isEmpty(); }
    public boolean isValid() { return m_73603_(); }
    public ChunkPos m_163625_() { return chunkPos; }
    public ChunkPos getChunkPos() { return m_163625_(); }
    public List<StructurePiece> m_73602_() { return pieces; }
    public List<StructurePiece> getPieces() { return m_73602_(); }
    public BoundingBox m_73601_() {
        // Minecraft throws when a start has no pieces; this stub returns a zero-height box at the
        // chunk's coordinates instead, and it does not cache the result.
        if (pieces.isEmpty()) return new BoundingBox(chunkPos.m_45604_(), 0, chunkPos.m_45605_(), chunkPos.m_45604_(), 0, chunkPos.m_45605_());
        BoundingBox b = null;
        for (StructurePiece p : pieces) { BoundingBox pb = p.m_73547_(); b = b == null ? new BoundingBox(pb.m_162395_(), pb.m_162396_(), pb.m_162398_(), pb.m_162399_(), pb.m_162400_(), pb.m_162401_()) : b.m_162386_(pb); }
        return b;
    }
    public BoundingBox getBoundingBox() { return m_73601_(); }
}
