/*
 * Carries one long time value from client to server. On the server it passes the value, with the
 * sending player, to TeleportationWandItem.tryTeleportToDeathPoint, which picks the death point to
 * use. This handler does no lookup of its own.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.TeleportationWandItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server to teleport the player to the death point recorded at the given time.
 */
public class RequestTeleportWandDeathPacket {

    private final long time;

    public RequestTeleportWandDeathPacket(long time) { this.time = time; }

    public static void encode(RequestTeleportWandDeathPacket msg, FriendlyByteBuf buf) {
        // The time is written as a full long so decode gets back the exact value.
        buf.writeLong(msg.time);
    }

    public static RequestTeleportWandDeathPacket decode(FriendlyByteBuf buf) {
        return new RequestTeleportWandDeathPacket(buf.readLong());
    }

    public static void handle(RequestTeleportWandDeathPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread; a missing sender skips the teleport, and the packet
        // is still marked handled.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) TeleportationWandItem.tryTeleportToDeathPoint(player, msg.time);
        });
        ctx.get().setPacketHandled(true);
    }
}
