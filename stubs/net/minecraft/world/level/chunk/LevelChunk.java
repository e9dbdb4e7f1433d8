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
    public Level m_62954_() { return level; }
    public Level getLevel() { return level; }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    private BlockPos inside(BlockPos pos) { return new BlockPos(f_187604_.m_45604_() + (pos.m_123341_() & 15), pos.m_123342_(), f_187604_.m_45605_() + (pos.m_123343_() & 15)); }
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(inside(pos)); }
    @Override public FluidState m_6425_(BlockPos pos) { return level.m_6425_(inside(pos)); }
    @Override public @Nullable BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(inside(pos)); }
    @Override public @Nullable BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = m_8055_(pos);
        return level.m_7731_(inside(pos), state, 3) ? old : null;
    }
    @Override public LevelChunkSection[] m_7103_() {
        int n = m_141928_() >> 4;
        LevelChunkSection[] out = new LevelChunkSection[n];
        for (int i = 0; i < n; i++) out[i] = new LevelChunkSection(this, m_151568_(i));
        return out;
    }
}
