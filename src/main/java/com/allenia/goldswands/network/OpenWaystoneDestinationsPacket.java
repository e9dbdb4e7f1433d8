/*
 * Carries a currentName string and a list of destination entries from server to client, then opens
 * WaystoneDestinationsScreen with them on the client. On the wire the packet is currentName, then
 * the entry count, then each entry's id, name and label, and decode reads them back in exactly
 * that order. handle queues the screen opening on the main thread, and the opening runs only on
 * the client dist.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.screen.WaystoneDestinationsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from server to client to open {@link WaystoneDestinationsScreen}.
 */
public class OpenWaystoneDestinationsPacket {

    /**
     * Also used inside OpenTeleportWandScreenPacket, so adding, removing or reordering fields
     * changes both packets' formats and both encode/decode pairs.
     */
    public record Entry(UUID id, String name, String label) {}

    private final String currentName;
    private final List<Entry> entries;

    public OpenWaystoneDestinationsPacket(String currentName, List<Entry> entries) {
        this.currentName = currentName;
        this.entries     = entries;
    }

    public static void encode(OpenWaystoneDestinationsPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.currentName);
        buf.m_130130_(msg.entries.size());
        for (Entry e : msg.entries) {
            buf.m_130077_(e.id());
            buf.m_130070_(e.name());
            buf.m_130070_(e.label());
        }
    }

    public static OpenWaystoneDestinationsPacket decode(FriendlyByteBuf buf) {
        String name  = buf.m_130277_();
        // currentName is read before the count because encode writes it first.
        int    count = buf.m_130242_();
        List<Entry> entries = new ArrayList<>(count);
        // Arguments are evaluated left to right, matching the id, name, label order in encode; a
        // zero count leaves the list empty.
        for (int i = 0; i < count; i++)
            entries.add(new Entry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_()));
        return new OpenWaystoneDestinationsPacket(name, entries);
    }

    public static void handle(OpenWaystoneDestinationsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // This follows the same pattern as OpenTeleportWandScreenPacket: work is queued on the
        // main thread and runs only on the client, through the client-only ClientHandler.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandler.open(msg)));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        static void open(OpenWaystoneDestinationsPacket msg) {
            Minecraft.m_91087_().m_91152_(
                    new WaystoneDestinationsScreen(msg.currentName, msg.entries));
        }
    }
}
