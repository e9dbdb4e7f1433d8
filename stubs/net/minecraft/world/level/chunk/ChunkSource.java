// Stand-in for Minecraft's ChunkSource: hands out a level's chunks (all are always loaded).
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.BlockGetter;

public abstract class ChunkSource implements AutoCloseable {
    public abstract @Nullable ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load);
    public abstract BlockGetter m_7653_();
    public @Nullable LevelChunk m_62227_(int x, int z, boolean load) { return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, load); }
    public @Nullable LevelChunk m_7131_(int x, int z) { return m_62227_(x, z, false); }
    public @Nullable LevelChunk getChunkNow(int x, int z) { return m_7131_(x, z); }
    @Override public void close() {}
}
