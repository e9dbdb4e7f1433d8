/*
 * Carries a block position and a name to the client, where handling opens EditWaystoneScreen
 * preloaded with both values; the screen class is reached only through the client-only nested
 * handler.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.screen.EditWaystoneScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenEditWaystonePacket {

    private final BlockPos pos;
    private final String currentName;

    public OpenEditWaystonePacket(BlockPos pos, String currentName) {
        this.pos = pos;
        this.currentName = currentName;
    }

    public static void encode(OpenEditWaystonePacket msg, FriendlyByteBuf buf) {
        // The position is written before the name, and decode reads them back in that same order.
        buf.m_130064_(msg.pos);
        buf.m_130070_(msg.currentName);
    }

    public static OpenEditWaystonePacket decode(FriendlyByteBuf buf) {
        return new OpenEditWaystonePacket(buf.m_130135_(), buf.m_130277_());
    }

    public static void handle(OpenEditWaystonePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the screen change to the main thread, and the nested suppliers let
        // DistExecutor skip ClientHandler entirely on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientHandler.open(msg)));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        static void open(OpenEditWaystonePacket msg) {
            Minecraft.m_91087_().m_91152_(new EditWaystoneScreen(msg.pos, msg.currentName));
        }
    }
}
