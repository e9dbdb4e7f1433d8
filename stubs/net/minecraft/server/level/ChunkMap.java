// Stand-in for Minecraft's ChunkMap: a level's chunk tracking; resending chunks to clients is a no-op (no client connection).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    private final ServerLevel level;
    public ChunkMap(ServerLevel level) { this.level = level; }
    public void m_274524_(List<ChunkAccess> chunks) {}
}
