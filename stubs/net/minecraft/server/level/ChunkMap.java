// Stand-in for Minecraft's ChunkMap: a level's entity tracking; each player tracks the other entities of its level within the view distance (10 chunks, per-type tracking ranges are not kept), Forge's StartTracking/StopTracking fire as that changes; a player whose motion was marked (hurtMarked) is sent it (the motion packet); resending chunks to clients is a no-op (no client connection).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new LinkedHashMap<>();

    public ChunkMap(ServerLevel level) { this.level = level; }
    public void m_274524_(List<ChunkAccess> chunks) {}

    /** An entity joined the level: the players in range start tracking it (a player starts tracking what is in its range). */
    void addEntity(Entity entity) {
        seenBy.putIfAbsent(entity, new LinkedHashSet<>());
        updatePlayers();
    }

    /** An entity left the level: its trackers stop tracking it, and a player stops tracking everything. */
    void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer player)
            for (Map.Entry<Entity, Set<ServerPlayer>> e : new ArrayList<>(seenBy.entrySet()))
                if (e.getValue().remove(player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, e.getKey()));
        Set<ServerPlayer> viewers = seenBy.remove(entity);
        if (viewers != null) for (ServerPlayer p : viewers) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, entity));
    }

    /** Each tick: pairs whose distance crossed the view distance start or stop tracking; a player whose motion the server changed and marked gets it on its client. */
    void tick() {
        updatePlayers();
        for (ServerPlayer p : level.m_6907_()) {
            if (!p.f_19864_ && !p.hurtMarked) continue;
            if (p.f_8906_ != null) p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(p));
            p.f_19864_ = p.hurtMarked = false;
        }
    }

    /** The players tracking an entity now. */
    public List<ServerPlayer> trackers(Entity entity) {
        Set<ServerPlayer> viewers = seenBy.get(entity);
        return viewers == null ? List.of() : new ArrayList<>(viewers);
    }

    private void updatePlayers() {
        List<ServerPlayer> players = level.m_6907_();
        for (Entity entity : new ArrayList<>(seenBy.keySet())) {
            Set<ServerPlayer> viewers = seenBy.get(entity);
            if (viewers == null || entity.m_213877_()) continue;
            for (ServerPlayer p : players) {
                if (p == entity) continue;
                double dx = p.m_20185_() - entity.m_20185_(), dz = p.m_20189_() - entity.m_20189_(), range = VIEW_DISTANCE * 16;
                boolean inRange = dx * dx + dz * dz <= range * range;
                if (inRange && viewers.add(p)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
                else if (!inRange && viewers.remove(p)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, entity));
            }
        }
    }
}
