/*
 * Carries no payload: the client only signals that its New Year countdown finished, and the
 * server, on its main thread, hands the sending player to NewYearEvents.reached.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.season.NewYearEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the client's New Year countdown reached zero. The packet carries no data. */
public class NewYearReachedPacket {

    public NewYearReachedPacket() {}

    public static void encode(NewYearReachedPacket msg, FriendlyByteBuf buf) {}

    public static NewYearReachedPacket decode(FriendlyByteBuf buf) {
        return new NewYearReachedPacket();
    }

    /**
     * The work is queued rather than run here so NewYearEvents sees the player on the server
     * thread; a null sender means there is no player, and nothing is done.
     */
    public static void handle(NewYearReachedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) NewYearEvents.reached(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
