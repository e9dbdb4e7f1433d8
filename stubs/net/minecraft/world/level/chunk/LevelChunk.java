// Stand-in for Minecraft's LevelChunk: a view of one chunk column over its level's block and block-entity maps.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }

    public Level m_62953_() { return level; }
    /** The block entities in this chunk by position. */
    public java.util.Map<BlockPos, BlockEntity> m_62954_() {
        // Builds a new map on each call, while Minecraft's returns the chunk's own live map.
        java.util.Map<BlockPos, BlockEntity> out = new java.util.LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) if (be.m_58899_().m_123341_() >> 4 == f_187604_.x && be.m_58899_().m_123343_() >> 4 == f_187604_.z) out.put(be.m_58899_(), be);
        return out;
    }
    public java.util.Map<BlockPos, BlockEntity> getBlockEntities() { return m_62954_(); }
    public Level getLevel() { return level; }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    private BlockPos inside(BlockPos pos) { return new BlockPos(f_187604_.m_45604_() + (pos.m_123341_() & 15), pos.m_123342_(), f_187604_.m_45605_() + (pos.m_123343_() & 15)); }
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(inside(pos)); }
    @Override public FluidState m_6425_(BlockPos pos) { return level.m_6425_(inside(pos)); }
    @Override public @Nullable BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(inside(pos)); }
    /**
     * Ignores moved and writes through the level with flags 3, while Minecraft's sets the section
     * itself and returns null when the state is unchanged.
     */
    @Override public @Nullable BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = m_8055_(pos);
        return level.m_7731_(inside(pos), state, 3) ? old : null;
    }
    @Override protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> defaultBiome(int qx, int qy, int qz) { return level.m_203675_(qx, qy, qz); }
    @Override public LevelChunkSection[] m_7103_() {
        int n = m_141928_() >> 4;
        LevelChunkSection[] out = new LevelChunkSection[n];
        for (int i = 0; i < n; i++) out[i] = new LevelChunkSection(this, m_151568_(i));
        return out;
    }
}
