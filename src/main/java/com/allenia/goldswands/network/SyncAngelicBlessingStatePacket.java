/*
 * Pushes the angelic blessing state from the server into AngelicBlessingClientData: an active flag
 * plus active-end and cooldown-end values. encode writes a boolean then two longs, 17 bytes in
 * all, and decode must read them back in that exact order. Each packet overwrites all three static
 * fields, so the client only ever holds the latest state.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.AngelicBlessingClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAngelicBlessingStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncAngelicBlessingStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncAngelicBlessingStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncAngelicBlessingStatePacket decode(FriendlyByteBuf buf) {
        return new SyncAngelicBlessingStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncAngelicBlessingStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued so the three assignments happen together on the main thread, where client code
        // reads these fields.
        ctx.get().enqueueWork(() -> {
            AngelicBlessingClientData.active = msg.active;
            AngelicBlessingClientData.activeEnd = msg.activeEnd;
            AngelicBlessingClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
