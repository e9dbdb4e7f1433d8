/*
 * Sends whether a void storm is active plus a long end value and, on the client only, forwards
 * both to VoidStormClient.set from the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.VoidStormClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class VoidStormPacket {
    private final boolean active;
    private final long end;

    public VoidStormPacket(boolean active, long end) {
        this.active = active;
        this.end = end;
    }

    public static void encode(VoidStormPacket m, net.minecraft.network.FriendlyByteBuf buf) {
        buf.writeBoolean(m.active);
        buf.writeLong(m.end);
    }

    public static VoidStormPacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new VoidStormPacket(buf.readBoolean(), buf.readLong());
    }

    public static void handle(VoidStormPacket m, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        // The DistExecutor guard keeps VoidStormClient.set from being run on a non-client side,
        // while setPacketHandled below runs whichever side received the packet.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VoidStormClient.set(m.active, m.end)));
        ctx.get().setPacketHandled(true);
    }
}
