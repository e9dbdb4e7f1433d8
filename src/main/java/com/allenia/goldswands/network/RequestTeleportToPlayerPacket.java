/*
 * Carries a target player's UUID from client to server. On the server it calls
 * TeleportationWandItem.tryTeleport with the sending player and that UUID. This handler sends
 * nothing back; any result comes from tryTeleport itself.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.TeleportationWandItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server to teleport the sender to a target player.
 * The server performs the actual teleport using {@link TeleportationWandItem#tryTeleport}.
 */
public class RequestTeleportToPlayerPacket {

    private final UUID targetId;

    public RequestTeleportToPlayerPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void encode(RequestTeleportToPlayerPacket msg, FriendlyByteBuf buf) {
        // The UUID is the packet's only field, so decode reads exactly one UUID back.
        buf.m_130077_(msg.targetId);
    }

    public static RequestTeleportToPlayerPacket decode(FriendlyByteBuf buf) {
        return new RequestTeleportToPlayerPacket(buf.m_130259_());
    }

    public static void handle(RequestTeleportToPlayerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread so the teleport runs outside the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no one to move, so the request is ignored.
            if (player != null) {
                TeleportationWandItem.tryTeleport(player, msg.targetId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
