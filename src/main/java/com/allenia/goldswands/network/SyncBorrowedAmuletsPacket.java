/*
 * Replicates a map from item to a long end value onto the client, where it is published in
 * AmuletClientData along with an owner value taken from the current LocalPlayer. The wire format
 * is a count followed by that many (registry id, long) pairs, and decode rebuilds a fresh HashMap
 * from them in the same order.
 */
package com.allenia.goldswands.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SyncBorrowedAmuletsPacket {
    private final Map<Item, Long> borrowed;

    public SyncBorrowedAmuletsPacket(Map<Item, Long> borrowed) {
        this.borrowed = borrowed;
    }

    public static void encode(SyncBorrowedAmuletsPacket msg, FriendlyByteBuf buf) {
        // The entry count goes first so decode knows how many pairs follow; an empty map writes
        // only a count of 0 and decodes to an empty HashMap.
        buf.m_130130_(msg.borrowed.size());
        msg.borrowed.forEach((item, end) -> {
            buf.writeRegistryId(ForgeRegistries.ITEMS, item);
            buf.writeLong(end);
        });
    }

    public static SyncBorrowedAmuletsPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<Item, Long> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Item item = buf.readRegistryIdSafe(Item.class);
            long end = buf.readLong();
            // If the same item appeared twice, put would keep only the last end value read.
            map.put(item, end);
        }
        return new SyncBorrowedAmuletsPacket(map);
    }

    public static void handle(SyncBorrowedAmuletsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                // The owner becomes null when no local player exists yet; the map reference is
                // replaced outright with the decoded instance rather than merged into the previous
                // one.
                com.allenia.goldswands.amuletslot.AmuletClientData.borrowedOwner = (p == null) ? null : p.m_20148_();
                com.allenia.goldswands.amuletslot.AmuletClientData.borrowed = msg.borrowed;
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
