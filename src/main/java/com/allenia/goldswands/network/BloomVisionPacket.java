/*
 * Sends a theme number and a tick count from server to client, where the handler calls
 * BloomVisionClient.start with them on the client's main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.BloomVisionClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: start the bloom vision with {@code theme} for {@code ticks}. */
public class BloomVisionPacket {
    private final int theme;
    private final int ticks;

    public BloomVisionPacket(int theme, int ticks) {
        this.theme = theme;
        this.ticks = ticks;
    }

    public static void encode(BloomVisionPacket msg, FriendlyByteBuf buf) {
        // Theme is written before ticks, and decode reads them back in that same order through the
        // constructor.
        buf.m_130130_(msg.theme);
        buf.m_130130_(msg.ticks);
    }

    public static BloomVisionPacket decode(FriendlyByteBuf buf) {
        return new BloomVisionPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(BloomVisionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the inner supplier only on the client dist, so BloomVisionClient is
        // not touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BloomVisionClient.start(msg.theme, msg.ticks)));
        ctx.get().setPacketHandled(true);
    }
}
