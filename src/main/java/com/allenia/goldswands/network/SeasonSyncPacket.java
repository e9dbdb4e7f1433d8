/*
 * Sends two season flags and a list of biome ids from server to client, where they reach
 * SeasonClient.apply on the client thread. The wire order is the two booleans, then a count, then
 * that many resource locations, and decode must read them in exactly this order.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.SeasonClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: the holiday / new-years flags and the snow-biome ids,
 * applied on the client through {@link SeasonClient#apply}.
 */
public class SeasonSyncPacket {

    private final boolean holiday;
    private final boolean newYears;
    private final List<ResourceLocation> snowBiomes;

    public SeasonSyncPacket(boolean holiday, boolean newYears, List<ResourceLocation> snowBiomes) {
        this.holiday = holiday;
        this.newYears = newYears;
        this.snowBiomes = snowBiomes;
    }

    public static void encode(SeasonSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.holiday);
        buf.writeBoolean(msg.newYears);
        // The size goes first so decode knows how many ids follow. An empty list is sent as a
        // count of zero.
        buf.m_130130_(msg.snowBiomes.size());
        for (ResourceLocation id : msg.snowBiomes) buf.m_130085_(id);
    }

    public static SeasonSyncPacket decode(FriendlyByteBuf buf) {
        boolean h = buf.readBoolean();
        boolean n = buf.readBoolean();
        int count = buf.m_130242_();
        // The list is presized from the count just read. A count of zero yields an empty list and
        // the loop does not run.
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) ids.add(buf.m_130281_());
        return new SeasonSyncPacket(h, n, ids);
    }

    public static void handle(SeasonSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the call only on the client side, so SeasonClient is never touched by
        // a server that handles this packet.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        SeasonClient.apply(msg.holiday, msg.newYears, msg.snowBiomes)));
        ctx.get().setPacketHandled(true);
    }
}
