/*
 * Carries the Ice Golem wand state to the client as a boolean and two longs, which handle stores
 * in IceGolemClientData's static fields on the main thread; all three are replaced by each packet.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.IceGolemClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Ice Golem wand: golem alive, end of its melt and end of the cooldown. */
public class SyncIceGolemStatePacket {
    private final boolean alive;
    private final long meltEnd;
    private final long cooldownEnd;

    public SyncIceGolemStatePacket(boolean alive, long meltEnd, long cooldownEnd) {
        this.alive = alive;
        this.meltEnd = meltEnd;
        this.cooldownEnd = cooldownEnd;
    }

    /**
     * meltEnd and cooldownEnd are both longs, so an order mismatch between encode and decode would
     * not fail but would exchange the two values; keep alive, meltEnd, cooldownEnd on both sides.
     */
    public static void encode(SyncIceGolemStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.alive);
        buf.writeLong(msg.meltEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncIceGolemStatePacket decode(FriendlyByteBuf buf) {
        return new SyncIceGolemStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncIceGolemStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            IceGolemClientData.alive = msg.alive;
            IceGolemClientData.meltEnd = msg.meltEnd;
            IceGolemClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
