// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level; blocks are read from and written to the level's own map.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { this.f_187604_ = pos; }

    public ChunkPos m_7697_() { return f_187604_; }
    public ChunkPos getPos() { return m_7697_(); }
    public Map<Structure, StructureStart> m_6633_() { return structureStarts; }
    public @Nullable StructureStart m_213652_(Structure s) { return structureStarts.get(s); }
    public void m_213792_(Structure s, StructureStart start) { structureStarts.put(s, start); unsaved = true; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    public boolean m_6344_() { return unsaved; }
    public abstract @Nullable BlockState m_6978_(BlockPos pos, BlockState state, boolean moved);
    public abstract LevelChunkSection[] m_7103_();
    public LevelChunkSection m_183278_(int index) { return m_7103_()[index]; }
    public int m_151568_(int index) { return (m_141937_() >> 4) + index; }
    public ChunkStatus m_6415_() { return ChunkStatus.f_62326_; }
}
