/*
 * Answers a client's request for the Teleport Wand screen after checking that the named hand still
 * holds a TeleportationWandItem. Waystone ids saved on that stack are resolved against the
 * server's WaystoneSavedData, and death points are read from DeathPointEvents. Both lists use the
 * same label rule, applied inline for waystones and in labelFor for deaths: a rounded distance in
 * metres in the player's dimension, otherwise the dimension's name. Ids that no longer resolve are
 * removed from the wand stack as a side effect. The finished lists go back only to the requesting
 * player.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.block.WaystoneBlock;
import com.allenia.goldswands.items.DeathPointEvents;
import com.allenia.goldswands.items.TeleportWandLocations;
import com.allenia.goldswands.items.TeleportationWandItem;
import com.allenia.goldswands.waystone.WaystoneSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C2S — the player asks for the Teleport Wand's destinations. Server
 * builds two lists — saved waystones (with distance/dimension labels,
 * sorted by name, stale ids pruned from the wand) and death points (with
 * distance/dimension labels), and ships them back via
 * {@link OpenTeleportWandScreenPacket}.
 */
public class RequestTeleportWandLocationsPacket {

    private final InteractionHand hand;

    public RequestTeleportWandLocationsPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(RequestTeleportWandLocationsPacket msg, FriendlyByteBuf buf) {
        // Decode names InteractionHand.class to read the value back, so both sides must agree on
        // that enum.
        buf.m_130068_(msg.hand);
    }

    public static RequestTeleportWandLocationsPacket decode(FriendlyByteBuf buf) {
        return new RequestTeleportWandLocationsPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(RequestTeleportWandLocationsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ItemStack stack = player.m_21120_(msg.hand);
            // The hand is re-read on the server, so a request naming a hand that no longer holds a
            // wand does nothing.
            if (!(stack.m_41720_() instanceof TeleportationWandItem)) return;

            // ── Locations ────────────────────────────────────────────────
            List<UUID> savedIds = TeleportWandLocations.getSavedIds(stack);
            WaystoneSavedData data = WaystoneSavedData.get(player.m_20194_());
            List<OpenWaystoneDestinationsPacket.Entry> entries = new ArrayList<>();
            // Missing ids are gathered here and removed in one call after the loop, so the wand
            // stack is written at most once per request.
            List<UUID> stale = new ArrayList<>();
            for (UUID id : savedIds) {
                WaystoneSavedData.Waypoint wp = data.get(id);
                if (wp == null) { stale.add(id); continue; }
                String label;
                if (wp.dimension().equals(player.m_9236_().m_46472_())) {
                    double dist = Math.sqrt(wp.pos().m_123331_(player.m_20183_()));
                    // The square root of the squared distance is rounded to whole metres. A
                    // waystone 30 blocks east and 40 north shows as 50m.
                    label = Math.round(dist) + "m";
                } else {
                    label = WaystoneBlock.dimensionDisplayName(wp.dimension());
                }
                entries.add(new OpenWaystoneDestinationsPacket.Entry(wp.id(), wp.name(), label));
            }
            // The wand is only written to when at least one saved id failed to resolve.
            if (!stale.isEmpty()) {
                TeleportWandLocations.removeAll(stack, stale);
            }
            // Sorting lowercases names first, so "beacon" comes before "Camp". Sorting happens
            // after pruning, so only live waystones are ordered.
            entries.sort(Comparator.comparing(e -> e.name().toLowerCase()));

            // ── Deaths ───────────────────────────────────────────────────
            List<OpenTeleportWandScreenPacket.DeathEntry> deathEntries = new ArrayList<>();
            // The latest death, when one exists, always heads the list, and older deaths follow in
            // the order getOld returns them.
            DeathPointEvents.DeathPoint latest = DeathPointEvents.getLatest(player);
            if (latest != null) {
                deathEntries.add(new OpenTeleportWandScreenPacket.DeathEntry(
                        latest.time(), "Latest Death", labelFor(player, latest)));
            }
            List<DeathPointEvents.DeathPoint> old = DeathPointEvents.getOld(player);
            for (int i = 0; i < old.size(); i++) {
                // The first old death is unnumbered and later ones count from 2. Three old deaths
                // become "Old Death", "Old Death 2" and "Old Death 3".
                String name = i == 0 ? "Old Death" : "Old Death " + (i + 1);
                deathEntries.add(new OpenTeleportWandScreenPacket.DeathEntry(
                        old.get(i).time(), name, labelFor(player, old.get(i))));
            }

            // The reply is addressed to the sender alone, so other players never see this player's
            // waystones or deaths.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenTeleportWandScreenPacket(entries, deathEntries));
        });
        ctx.get().setPacketHandled(true);
    }

    /** Distance label when in the player's current dimension, otherwise the dimension's display name. */
    private static String labelFor(ServerPlayer player, DeathPointEvents.DeathPoint point) {
        // Same rule as the waystone loop, but measured from the player to the death point's x, y,
        // z.
        if (point.dimension().equals(player.m_9236_().m_46472_())) {
            double dist = Math.sqrt(player.m_20275_(point.x(), point.y(), point.z()));
            return Math.round(dist) + "m";
        }
        return WaystoneBlock.dimensionDisplayName(point.dimension());
    }
}
