/*
 * Syncs The Long Quiet to the client: the armed flag, an int stack count and a long cooldown end
 * go over the wire in that order and are assigned to LongQuietClientData on the client's main
 * thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.LongQuietClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of The Long Quiet: armed flag, stacks and end of the cooldown. */
public class SyncLongQuietStatePacket {
    private final boolean armed;
    private final int stacks;
    private final long cooldownEnd;

    public SyncLongQuietStatePacket(boolean armed, int stacks, long cooldownEnd) {
        this.armed = armed;
        this.stacks = stacks;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncLongQuietStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.armed);
        buf.writeInt(msg.stacks);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncLongQuietStatePacket decode(FriendlyByteBuf buf) {
        return new SyncLongQuietStatePacket(buf.readBoolean(), buf.readInt(), buf.readLong());
    }

    /**
     * enqueueWork moves the writes off the network thread, while setPacketHandled runs right away
     * outside the task, so the packet is marked handled before the fields change.
     */
    public static void handle(SyncLongQuietStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            LongQuietClientData.armed = msg.armed;
            LongQuietClientData.stacks = msg.stacks;
            LongQuietClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
