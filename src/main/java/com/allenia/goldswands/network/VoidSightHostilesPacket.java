/*
 * Sends an array of entity ids for hostiles and, on the client only, passes it to
 * VoidSightClient.setHostiles from the main thread.
 */
package com.allenia.goldswands.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class VoidSightHostilesPacket {
    public final int[] ids;

    /**
     * The array is kept as given and exposed through a public field, and the handler passes this
     * same decoded instance on without making a copy.
     */
    public VoidSightHostilesPacket(int[] ids) { this.ids = ids; }

    public static void encode(VoidSightHostilesPacket msg, FriendlyByteBuf buf) { buf.m_130089_(msg.ids); }
    public static VoidSightHostilesPacket decode(FriendlyByteBuf buf) { return new VoidSightHostilesPacket(buf.m_130100_()); }
    public static void handle(VoidSightHostilesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.allenia.goldswands.client.VoidSightClient.setHostiles(msg.ids)
        ));
        ctx.get().setPacketHandled(true);
    }
}
