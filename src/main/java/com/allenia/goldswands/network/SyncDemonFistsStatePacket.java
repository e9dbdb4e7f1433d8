/*
 * Delivers the demon fists state to the client by overwriting DemonFistsClientData's active flag,
 * active-end value and cooldown-end value. encode and decode agree on one boolean followed by two
 * longs, 17 bytes per packet, so changing the order on one side alone would misread the values.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.DemonFistsClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncDemonFistsStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncDemonFistsStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncDemonFistsStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncDemonFistsStatePacket decode(FriendlyByteBuf buf) {
        return new SyncDemonFistsStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncDemonFistsStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // All three fields are assigned inside the queued task, so they update on the main thread
        // in one step.
        ctx.get().enqueueWork(() -> {
            DemonFistsClientData.active = msg.active;
            DemonFistsClientData.activeEnd = msg.activeEnd;
            DemonFistsClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
