/*
 * Keeps the client's copy of Static Shock in step with the server: the active flag and two longs
 * are written, read back in the same order, and assigned to StaticShockClientData on the main
 * thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.StaticShockClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Static Shock spell: active flag, end of the active phase and end of the cooldown. */
public class SyncStaticShockStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncStaticShockStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncStaticShockStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncStaticShockStatePacket decode(FriendlyByteBuf buf) {
        return new SyncStaticShockStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    /**
     * Each packet carries the full state and overwrites all three fields in one queued task, so a
     * single sync never leaves the client with values from two different packets.
     */
    public static void handle(SyncStaticShockStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            StaticShockClientData.active = msg.active;
            StaticShockClientData.activeEnd = msg.activeEnd;
            StaticShockClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
