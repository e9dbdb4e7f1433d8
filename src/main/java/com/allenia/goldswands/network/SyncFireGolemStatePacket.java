/*
 * Sends the Fire Golem wand state to the client as one boolean and two longs; handle stores them
 * in FireGolemClientData's static fields on the main thread, replacing all three together.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.FireGolemClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Fire Golem wand: golem alive, end of its melt and end of the cooldown. */
public class SyncFireGolemStatePacket {
    private final boolean alive;
    private final long meltEnd;
    private final long cooldownEnd;

    public SyncFireGolemStatePacket(boolean alive, long meltEnd, long cooldownEnd) {
        this.alive = alive;
        this.meltEnd = meltEnd;
        this.cooldownEnd = cooldownEnd;
    }

    /**
     * encode and decode must agree on the order alive, meltEnd, cooldownEnd; meltEnd and
     * cooldownEnd are both longs, so swapping them would decode without error but with the two
     * ends exchanged.
     */
    public static void encode(SyncFireGolemStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.alive);
        buf.writeLong(msg.meltEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncFireGolemStatePacket decode(FriendlyByteBuf buf) {
        return new SyncFireGolemStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncFireGolemStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            FireGolemClientData.alive = msg.alive;
            FireGolemClientData.meltEnd = msg.meltEnd;
            FireGolemClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
