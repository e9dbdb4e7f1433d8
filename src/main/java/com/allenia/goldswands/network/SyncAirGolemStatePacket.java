/*
 * Copies the server's air golem state into the static fields of AirGolemClientData on the client:
 * whether the golem is alive, plus its melt and cooldown end values. The payload is one boolean
 * and two longs, 1 + 8 + 8 = 17 bytes, and decode reads them in the order encode writes them.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.AirGolemClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAirGolemStatePacket {
    private final boolean alive;
    private final long meltEnd;
    private final long cooldownEnd;

    public SyncAirGolemStatePacket(boolean alive, long meltEnd, long cooldownEnd) {
        this.alive = alive;
        this.meltEnd = meltEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncAirGolemStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.alive);
        buf.writeLong(msg.meltEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncAirGolemStatePacket decode(FriendlyByteBuf buf) {
        return new SyncAirGolemStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncAirGolemStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The fields are set inside enqueueWork so they change on the game's main thread and not
        // on the network thread.
        ctx.get().enqueueWork(() -> {
            AirGolemClientData.alive = msg.alive;
            AirGolemClientData.meltEnd = msg.meltEnd;
            AirGolemClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
