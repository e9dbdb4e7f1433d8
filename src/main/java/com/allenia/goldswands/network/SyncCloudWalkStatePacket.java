/*
 * Mirrors the cloud walk state into CloudWalkClientData on the client: whether it is active, when
 * the active period ends and when the cooldown ends. The wire format is boolean, long, long, and
 * decode relies on that order. On arrival, handle replaces all three static values with the ones
 * received.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.CloudWalkClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncCloudWalkStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncCloudWalkStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncCloudWalkStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncCloudWalkStatePacket decode(FriendlyByteBuf buf) {
        return new SyncCloudWalkStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncCloudWalkStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Running through enqueueWork keeps the static writes on the main thread instead of the
        // network thread that decoded the packet.
        ctx.get().enqueueWork(() -> {
            CloudWalkClientData.active = msg.active;
            CloudWalkClientData.activeEnd = msg.activeEnd;
            CloudWalkClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
