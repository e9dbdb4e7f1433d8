// Stand-in for Minecraft's ClientPacketListener: keeps the tab list (player infos by id) and the registry access the client knows; a motion packet sets that entity's motion in the client's level, an experience packet the client player's experience.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener implements net.minecraft.network.protocol.game.ClientGamePacketListener {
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

    @Override public void handleSetEntityMotion(net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket packet) {
        net.minecraft.world.entity.Entity entity = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_6815_(packet.getId());
        if (entity != null) entity.m_20256_(packet.getMotion());
    }

    @Override public void handleSetExperience(net.minecraft.network.protocol.game.ClientboundSetExperiencePacket packet) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        player.f_36080_ = packet.getExperienceProgress();
        player.f_36079_ = packet.getTotalExperience();
        player.f_36078_ = packet.getExperienceLevel();
    }
}
