// Stand-in for Minecraft's ClientPacketListener: keeps the tab list (player infos by id) and the registry access the client knows.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;

    public ClientPacketListener(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.m_105312_().getId(), info);
    }

    public Collection<PlayerInfo> m_105142_() {
        return playerInfoMap.values();
    }

    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    public RegistryAccess m_105152_() {
        return registryAccess;
    }
}
