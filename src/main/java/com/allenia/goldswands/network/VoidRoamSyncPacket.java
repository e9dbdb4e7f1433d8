/*
 * Sends two flags, active and deep, and on receipt stores them in VoidRoamEvents.clientActive and
 * clientDeep from the main thread.
 */
package com.allenia.goldswands.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VoidRoamSyncPacket {
    private final boolean active;
    private final boolean deep;

    public VoidRoamSyncPacket(boolean active, boolean deep) {
        this.active = active;
        this.deep = deep;
    }

    public static void encode(VoidRoamSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.deep);
    }

    public static VoidRoamSyncPacket decode(FriendlyByteBuf buf) {
        // The first boolean read is active and the second is deep, matching encode; since both are
        // booleans, swapping the order would still compile and silently swap their meanings.
        return new VoidRoamSyncPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(VoidRoamSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            com.allenia.goldswands.spells.VoidRoamEvents.clientActive = msg.active;
            com.allenia.goldswands.spells.VoidRoamEvents.clientDeep = msg.deep;
        });
        ctx.get().setPacketHandled(true);
    }
}
