/*
 * Sculk Shroud state with no flag: only the two end values travel, as two longs, and handle copies
 * them into SculkShroudClientData on the client's main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.SculkShroudClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Sculk Shroud spell: end of the active phase and end of the cooldown. */
public class SyncSculkShroudStatePacket {
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncSculkShroudStatePacket(long activeEnd, long cooldownEnd) {
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    /**
     * Both fields are longs, 16 bytes in total; activeEnd is written first, so decode's first
     * readLong must go to activeEnd, the constructor's first parameter.
     */
    public static void encode(SyncSculkShroudStatePacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncSculkShroudStatePacket decode(FriendlyByteBuf buf) {
        return new SyncSculkShroudStatePacket(buf.readLong(), buf.readLong());
    }

    public static void handle(SyncSculkShroudStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            SculkShroudClientData.activeEnd = msg.activeEnd;
            SculkShroudClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
