/*
 * Empty client-to-server request: decode builds a fresh instance without reading any bytes, and
 * handle passes the sending player to StaticSpringsEvents.tryDischarge on the server's main
 * thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.StaticSpringsEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the client asks to discharge armed Static Springs. The packet carries no data. */
public class RequestStaticSpringsDischargePacket {

    public RequestStaticSpringsDischargePacket() {}

    public static void encode(RequestStaticSpringsDischargePacket msg, FriendlyByteBuf buf) {}

    public static RequestStaticSpringsDischargePacket decode(FriendlyByteBuf buf) {
        return new RequestStaticSpringsDischargePacket();
    }

    /**
     * setPacketHandled is called straight away, outside the queued lambda, so the packet counts as
     * handled before tryDischarge runs; a null sender means there is no player, and nothing is
     * done.
     */
    public static void handle(RequestStaticSpringsDischargePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) StaticSpringsEvents.tryDischarge(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
