/*
 * Sends Static Springs state to the client as a boolean, an int and a long, read back in the same
 * order; handle puts the armed flag, charge level and cooldown end into StaticSpringsClientData on
 * the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.StaticSpringsClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of Static Springs: armed flag, charge level and end of the cooldown. */
public class SyncStaticSpringsStatePacket {
    private final boolean armed;
    private final int level;
    private final long cooldownEnd;

    public SyncStaticSpringsStatePacket(boolean armed, int level, long cooldownEnd) {
        this.armed = armed;
        this.level = level;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncStaticSpringsStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.armed);
        buf.writeInt(msg.level);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncStaticSpringsStatePacket decode(FriendlyByteBuf buf) {
        return new SyncStaticSpringsStatePacket(buf.readBoolean(), buf.readInt(), buf.readLong());
    }

    /**
     * Requests to discharge travel the other way, in RequestStaticSpringsDischargePacket; this
     * packet only stores values and starts no action on the client.
     */
    public static void handle(SyncStaticSpringsStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            StaticSpringsClientData.armed = msg.armed;
            StaticSpringsClientData.level = msg.level;
            StaticSpringsClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
