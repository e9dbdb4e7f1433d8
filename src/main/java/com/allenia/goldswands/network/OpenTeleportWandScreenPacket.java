/*
 * Carries a list of waystone destinations and a list of death records from server to client, then
 * opens a TeleportWandScreen built from both lists on the client. encode writes the waystone
 * count, then each waystone's id, name and label, then the death count, then each death's time,
 * name and label. decode must read the same fields in the same order, or every later field is
 * misread. handle sends the screen opening through ClientHandler so that no client-only class is
 * loaded on a dedicated server.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.screen.TeleportWandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from server to client to open the combined {@link TeleportWandScreen}.
 */
public class OpenTeleportWandScreenPacket {

    public record DeathEntry(long time, String name, String label) {}

    /**
     * Reuses OpenWaystoneDestinationsPacket.Entry, so a change to that record changes the waystone
     * layout of this packet too.
     */
    private final List<OpenWaystoneDestinationsPacket.Entry> waystoneEntries;
    private final List<DeathEntry> deathEntries;

    public OpenTeleportWandScreenPacket(List<OpenWaystoneDestinationsPacket.Entry> waystoneEntries,
                                        List<DeathEntry> deathEntries) {
        this.waystoneEntries = waystoneEntries;
        this.deathEntries    = deathEntries;
    }

    public static void encode(OpenTeleportWandScreenPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.waystoneEntries.size());
        for (OpenWaystoneDestinationsPacket.Entry e : msg.waystoneEntries) {
            buf.m_130077_(e.id()); buf.m_130070_(e.name()); buf.m_130070_(e.label());
        }
        buf.m_130130_(msg.deathEntries.size());
        for (DeathEntry e : msg.deathEntries) {
            buf.writeLong(e.time()); buf.m_130070_(e.name()); buf.m_130070_(e.label());
        }
    }

    public static OpenTeleportWandScreenPacket decode(FriendlyByteBuf buf) {
        // The count bounds the loop that follows; a count of zero gives an empty list, and reading
        // moves straight on to the death section.
        int waystoneCount = buf.m_130242_();
        List<OpenWaystoneDestinationsPacket.Entry> waystones = new ArrayList<>(waystoneCount);
        // Java evaluates constructor arguments left to right, so the id, name and label are read
        // in the order encode wrote them.
        for (int i = 0; i < waystoneCount; i++)
            waystones.add(new OpenWaystoneDestinationsPacket.Entry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_()));
        int deathCount = buf.m_130242_();
        List<DeathEntry> deaths = new ArrayList<>(deathCount);
        // Each death entry is read as time, name, label, matching the write order in encode.
        for (int i = 0; i < deathCount; i++) deaths.add(new DeathEntry(buf.readLong(), buf.m_130277_(), buf.m_130277_()));
        return new OpenTeleportWandScreenPacket(waystones, deaths);
    }

    public static void handle(OpenTeleportWandScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the lambda on the main thread instead of the network thread.
        // unsafeRunWhenOn with the nested supplier runs it only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandler.open(msg)));
        // Marks the packet handled at once; the queued work still runs afterwards.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Annotated client-only, so it must be reached only through the DistExecutor call in handle
     * and never referenced directly from common code.
     */
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        static void open(OpenTeleportWandScreenPacket msg) {
            Minecraft.m_91087_().m_91152_(
                    new TeleportWandScreen(msg.waystoneEntries, msg.deathEntries));
        }
    }
}
