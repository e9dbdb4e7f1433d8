/*
 * Server-to-client snapshot of Electro Force: encode writes the flag and two longs, decode reads
 * them back in the same order, and handle copies all three into the static fields of
 * ElectroForceClientData on the client's main thread, overwriting whatever was there.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.ElectroForceClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Electro Force spell: active flag, end of the active phase and end of the cooldown. */
public class SyncElectroForceStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncElectroForceStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncElectroForceStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncElectroForceStatePacket decode(FriendlyByteBuf buf) {
        return new SyncElectroForceStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    /**
     * The assignment is queued with enqueueWork so the fields change on the main thread rather
     * than the network thread; each packet replaces the whole state at once.
     */
    public static void handle(SyncElectroForceStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ElectroForceClientData.active = msg.active;
            ElectroForceClientData.activeEnd = msg.activeEnd;
            ElectroForceClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
