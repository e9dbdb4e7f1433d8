/*
 * Copies Gambler's Fallacy state to the client: a boolean, an int counter and a long cooldown end
 * are written and read in that order, and handle assigns them to GamblersFallacyClientData on the
 * main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.GamblersFallacyClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of Gambler's Fallacy: armed flag, counter and the tick it is ready again. */
public class SyncGamblersFallacyStatePacket {
    private final boolean armed;
    private final int counter;
    private final long cooldownEnd;

    public SyncGamblersFallacyStatePacket(boolean armed, int counter, long cooldownEnd) {
        this.armed = armed;
        this.counter = counter;
        this.cooldownEnd = cooldownEnd;
    }

    /**
     * The int and long widths differ, so decode must call readInt and then readLong in this same
     * order; a counter of zero or a negative value passes through unchanged.
     */
    public static void encode(SyncGamblersFallacyStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.armed);
        buf.writeInt(msg.counter);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncGamblersFallacyStatePacket decode(FriendlyByteBuf buf) {
        return new SyncGamblersFallacyStatePacket(buf.readBoolean(), buf.readInt(), buf.readLong());
    }

    public static void handle(SyncGamblersFallacyStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            GamblersFallacyClientData.armed = msg.armed;
            GamblersFallacyClientData.counter = msg.counter;
            GamblersFallacyClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
