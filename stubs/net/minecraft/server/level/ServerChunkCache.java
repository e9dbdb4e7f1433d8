// Stand-in for Minecraft's ServerChunkCache: a level's chunk source; chunk tickets are kept per position, chunks come from the level; no generation or loading.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final Map<Long, Integer> tickets = new HashMap<>();
    public final ChunkMap f_8325_;

    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        this.level = level; this.f_8325_ = new ChunkMap(level);
        this.generator = generator; this.randomState = randomState; this.structureState = structureState;
    }

    public ChunkGenerator m_8481_() { return generator; }
    public ChunkGenerator getGenerator() { return generator; }
    public RandomState m_214994_() { return randomState; }
    public ChunkGeneratorStructureState getGeneratorState() { return structureState; }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) { m_8387_(type, pos, distance, value); }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) { tickets.merge(pos.m_45588_(), 1, Integer::sum); }
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) { tickets.computeIfPresent(pos.m_45588_(), (k, n) -> n > 1 ? n - 1 : null); }
    @Override public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) { return level.m_6325_(x, z); }
    @Override public BlockGetter m_7653_() { return level; }
    /** The chunk at a chunk position, from the level's chunk views. */
    public net.minecraft.world.level.chunk.LevelChunk m_7131_(int x, int z) { return level.m_6325_(x, z); }
    /** Chunk loading tasks waiting (none: nothing loads asynchronously here). */
    public int m_8482_() { return 0; }
    /** Tracks a player's chunk position (nothing to stream to a client). */
    public void m_8385_(ServerPlayer player) {}
}
