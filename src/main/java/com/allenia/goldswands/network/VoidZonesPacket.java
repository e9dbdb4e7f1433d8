/*
 * Sends an array of long zone values and, on receipt, replaces VoidDeadzone.clientZones with the
 * decoded array in one assignment on the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.voiddepths.VoidDeadzone;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VoidZonesPacket {
    private final long[] zones;

    public VoidZonesPacket(long[] zones) {
        this.zones = zones;
    }

    public static void encode(VoidZonesPacket msg, FriendlyByteBuf buf) {
        buf.m_130091_(msg.zones);
    }

    public static VoidZonesPacket decode(FriendlyByteBuf buf) {
        return new VoidZonesPacket(buf.m_178381_());
    }

    public static void handle(VoidZonesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The whole array reference is swapped at once, so a reader that loads the field sees
        // either the old array or the new one, never a mix.
        ctx.get().enqueueWork(() -> VoidDeadzone.clientZones = msg.zones);
        ctx.get().setPacketHandled(true);
    }
}
