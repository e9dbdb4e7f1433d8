/*
 * Carries the UUID of a chosen waystone from client to server. On the server it calls
 * TeleportationWandItem.tryTeleportToWaystone with the sending player and that UUID. The packet
 * holds only the UUID, so encode and decode each handle one value.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.TeleportationWandItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server when the player selects a waystone in the teleport wand screen.
 */
public class RequestTeleportWandWaystonePacket {

    private final UUID targetId;

    public RequestTeleportWandWaystonePacket(UUID targetId) { this.targetId = targetId; }

    public static void encode(RequestTeleportWandWaystonePacket msg, FriendlyByteBuf buf) {
        // The UUID is the only payload, written and read back in a single call each way.
        buf.m_130077_(msg.targetId);
    }

    public static RequestTeleportWandWaystonePacket decode(FriendlyByteBuf buf) {
        return new RequestTeleportWandWaystonePacket(buf.m_130259_());
    }

    public static void handle(RequestTeleportWandWaystonePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread; nothing happens if there is no sending player.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) TeleportationWandItem.tryTeleportToWaystone(player, msg.targetId);
        });
        ctx.get().setPacketHandled(true);
    }
}
