/*
 * Sends one world UUID and stores it in the static WorldIdentityClientData.worldId when handled;
 * encode's m_130077_ and decode's m_130259_ must stay paired.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.block.WorldIdentityClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncWorldIdentityPacket {

    private final UUID worldId;

    public SyncWorldIdentityPacket(UUID worldId) {
        this.worldId = worldId;
    }

    public static void encode(SyncWorldIdentityPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.worldId);
    }

    public static SyncWorldIdentityPacket decode(FriendlyByteBuf buf) {
        return new SyncWorldIdentityPacket(buf.m_130259_());
    }

    public static void handle(SyncWorldIdentityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The assignment is queued instead of done directly, and the handled flag below is set
        // without waiting for it.
        ctx.get().enqueueWork(() ->
            WorldIdentityClientData.worldId = msg.worldId);
        ctx.get().setPacketHandled(true);
    }
}
