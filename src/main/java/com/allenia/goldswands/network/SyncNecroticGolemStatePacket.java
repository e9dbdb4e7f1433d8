/*
 * Sends the Necrotic Golem wand state, a boolean and two longs, to the client, where handle
 * overwrites the three static fields of NecroticGolemClientData together on the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.NecroticGolemClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Necrotic Golem wand: golem alive, end of its melt and end of the cooldown. */
public class SyncNecroticGolemStatePacket {
    private final boolean alive;
    private final long meltEnd;
    private final long cooldownEnd;

    public SyncNecroticGolemStatePacket(boolean alive, long meltEnd, long cooldownEnd) {
        this.alive = alive;
        this.meltEnd = meltEnd;
        this.cooldownEnd = cooldownEnd;
    }

    /**
     * The two longs share one type, so the encode and decode orders must match exactly: a swap of
     * meltEnd and cooldownEnd would go unnoticed while exchanging the two values on the client.
     */
    public static void encode(SyncNecroticGolemStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.alive);
        buf.writeLong(msg.meltEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncNecroticGolemStatePacket decode(FriendlyByteBuf buf) {
        return new SyncNecroticGolemStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncNecroticGolemStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            NecroticGolemClientData.alive = msg.alive;
            NecroticGolemClientData.meltEnd = msg.meltEnd;
            NecroticGolemClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
