/*
 * Sends one boolean to the client and stores it in DragonFlightClientData.active, replacing the
 * previous value. The write is queued with enqueueWork so it happens on the main thread, while the
 * packet is marked handled at once.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.DragonFlightClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncDragonFlightStatePacket {
    private final boolean active;

    public SyncDragonFlightStatePacket(boolean active) {
        this.active = active;
    }

    public static void encode(SyncDragonFlightStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static SyncDragonFlightStatePacket decode(FriendlyByteBuf buf) {
        return new SyncDragonFlightStatePacket(buf.readBoolean());
    }

    public static void handle(SyncDragonFlightStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DragonFlightClientData.active = msg.active);
        ctx.get().setPacketHandled(true);
    }
}
