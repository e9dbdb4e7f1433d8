/*
 * Sends one on/off flag over the network; the handler stores it through
 * BarbariansWrathEvents.setClientActive on the receiving side's main thread.
 */
package com.allenia.goldswands.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncBarbariansWrathPacket {
    private final boolean active;
    public SyncBarbariansWrathPacket(boolean active) { this.active = active; }

    public static void encode(SyncBarbariansWrathPacket msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.active); }
    public static SyncBarbariansWrathPacket decode(FriendlyByteBuf buf) { return new SyncBarbariansWrathPacket(buf.readBoolean()); }
    public static void handle(SyncBarbariansWrathPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        // No DistExecutor guard wraps this call, so it runs on whichever side receives the packet.
        ctx.get().enqueueWork(() -> com.allenia.goldswands.spells.BarbariansWrathEvents.setClientActive(msg.active));
        ctx.get().setPacketHandled(true);
    }
}
