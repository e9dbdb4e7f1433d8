/*
 * Keeps clients' copy of the economy up to date by sending each player a packet with the enabled
 * flag from ServerEcoState and their balance from EcoBalances. A player can be reached directly,
 * by UUID when online, or all at once; a login sends the current state straight away.
 * EcoBalances.add calls the UUID form after every balance change.
 */
package com.allenia.goldswands.economy;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncEcoPacket;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Pushes the economy's enabled flag and the player's balance to clients,
 * on demand and at login.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class EcoSync {

    private EcoSync() {}

    /** Sends one player their current enabled flag and balance. */
    public static void send(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        // Addressed only to this player, so each client gets its own balance.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncEcoPacket(ServerEcoState.isEnabled(server),
                        EcoBalances.get(server, player.m_20148_())));
    }

    /** Sends only if the recipient is online. */
    public static void send(MinecraftServer server, UUID player) {
        ServerPlayer p = server.m_6846_().m_11259_(player);
        // Offline players are skipped; their login sends the state later.
        if (p != null) send(p);
    }

    /** Pushes the current state to every online player. */
    public static void sendAll(MinecraftServer server) {
        // Useful after the enabled flag changes, since every online client must learn it.
        for (ServerPlayer p : server.m_6846_().m_11314_()) send(p);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are sent the state.
        if (event.getEntity() instanceof ServerPlayer p) send(p);
    }
}
