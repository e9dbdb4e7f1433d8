// Stand-in for Minecraft's GameProfileCache: profiles seen on this server, by UUID and by name (no lookups to outside services).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    public void m_11010_(GameProfile p) {
        if (p.getId() != null) byId.put(p.getId(), p);
        if (p.getName() != null) byName.put(p.getName().toLowerCase(Locale.ROOT), p);
    }
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
    public Optional<GameProfile> get(UUID id) { return m_11002_(id); }
    public Optional<GameProfile> get(String name) { return m_10996_(name); }
}
