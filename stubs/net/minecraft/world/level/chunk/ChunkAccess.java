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
    private final Map<Long, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomes = new HashMap<>();

    protected ChunkAccess(ChunkPos pos) { this.f_187604_ = pos; }

    public ChunkPos m_7697_() { return f_187604_; }
    public ChunkPos getPos() { return m_7697_(); }
    /**
     * Returns the live map, which callers can change, while Minecraft's returns an unmodifiable
     * view.
     */
    public Map<Structure, StructureStart> m_6633_() { return structureStarts; }
    public @Nullable StructureStart m_213652_(Structure s) { return structureStarts.get(s); }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    public abstract @Nullable BlockState m_6978_(BlockPos pos, BlockState state, boolean moved);
    public abstract LevelChunkSection[] m_7103_();
    public int m_151568_(int index) { return (m_141937_() >> 4) + index; }
    /** The biome at a quart position: one set on this chunk, else the level's own. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_203495_(int qx, int qy, int qz) {
        // Keys are absolute quart coordinates and qy is not clamped, while Minecraft's clamps qy
        // to the chunk's height and reads the biome from its sections.
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = biomes.get(BlockPos.m_121882_(qx, qy, qz));
        return b != null ? b : defaultBiome(qx, qy, qz);
    }
    protected abstract net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> defaultBiome(int qx, int qy, int qz);
    /** Sets every quart cell of the chunk to what the resolver gives. */
    public void m_183442_(net.minecraft.world.level.biome.BiomeResolver resolver, net.minecraft.world.level.biome.Climate.Sampler sampler) {
        int qx0 = f_187604_.m_45604_() >> 2, qz0 = f_187604_.m_45605_() >> 2;
        for (int qy = m_141937_() >> 2; qy < m_151558_() >> 2; qy++)
            for (int qx = qx0; qx < qx0 + 4; qx++)
                for (int qz = qz0; qz < qz0 + 4; qz++) biomes.put(BlockPos.m_121882_(qx, qy, qz), resolver.m_203407_(qx, qy, qz, sampler));
        unsaved = true;
    }
}
