/*
 * Reads and edits the stacks in the player's Curios amulet slot and keeps a server-side table of
 * timed "borrows" that count as worn. The server changes borrows through borrow, expire and forget
 * and pushes each change to the client with sync. The client keeps its copy in AmuletClientData,
 * and isBorrowing and wornItems read that copy on the client side. Time is measured in level game
 * time, so a borrow ends when that clock reaches its end tick.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.AmuletItem;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncBorrowedAmuletsPacket;
import com.allenia.goldswands.voiddepths.Unmaking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Helpers for the amulet slot, the Curios slot type "goldswands_amulet".
 *
 * {@link #borrow} lets a player count as wearing an amulet for a number of
 * ticks without it being in the slot; {@link #isWearing} and
 * {@link #wornItems(Player)} include such borrowed amulets.
 */
public final class AmuletSlot {

    private AmuletSlot() {}

    /** The Curios slot id. */
    public static final String SLOT_ID = "goldswands_amulet";

    /** Id of the amulet slot's validator. */
    public static final ResourceLocation VALIDATOR = new ResourceLocation("goldswands", "amulet");

    /** Server-side borrowed amulets: player UUID → (item → world-time end tick). */
    private static final Map<UUID, Map<Item, Long>> BORROWED = new HashMap<>();

    /** The Curios stacks handler backing the amulet slot, or empty. */
    private static Optional<ICurioStacksHandler> handler(LivingEntity entity) {
        // A null entity, or one with no Curios inventory or no amulet slot, acts as if it has no
        // slot.
        if (entity == null) return Optional.empty();
        return CuriosApi.getCuriosInventory(entity).resolve()
                .flatMap(inv -> inv.getStacksHandler(SLOT_ID));
    }

    /** Every stack worn in the slot, in slot order. Unmade stacks are left out. */
    public static List<ItemStack> wornStacks(LivingEntity entity) {
        List<ItemStack> out = new ArrayList<>();
        handler(entity).ifPresent(h -> {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStacks().getStackInSlot(i);
                // Both empty and unmade stacks are skipped, so such an amulet does not count as
                // worn anywhere.
                if (!s.m_41619_() && !Unmaking.isUnmade(s)) out.add(s);
            }
        });
        return out;
    }

    /** The first worn amulet, or the empty stack. */
    public static ItemStack get(LivingEntity entity) {
        List<ItemStack> worn = wornStacks(entity);
        // Slot order decides which amulet wins when several are worn.
        return worn.isEmpty() ? ItemStack.f_41583_ : worn.get(0);
    }

    /** Put {@code stack} in the given slot instance; false on a bad index. */
    public static boolean set(LivingEntity entity, int index, ItemStack stack) {
        Optional<ICurioStacksHandler> h = handler(entity);
        if (h.isEmpty() || index < 0 || index >= h.get().getSlots()) return false;
        h.get().getStacks().setStackInSlot(index, stack);
        return true;
    }

    /** Drop {@code stack} into the first empty slot instance; false if all full. */
    public static boolean addToFreeSlot(LivingEntity entity, ItemStack stack) {
        Optional<ICurioStacksHandler> h = handler(entity);
        if (h.isEmpty()) return false;
        for (int i = 0; i < h.get().getSlots(); i++) {
            // Only a fully empty instance counts as free; the first by index is used.
            if (h.get().getStacks().getStackInSlot(i).m_41619_()) {
                h.get().getStacks().setStackInSlot(i, stack);
                return true;
            }
        }
        return false;
    }

    /** Remove and return every stack in the slot. */
    public static List<ItemStack> takeAll(LivingEntity entity) {
        List<ItemStack> out = new ArrayList<>();
        handler(entity).ifPresent(h -> {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStacks().getStackInSlot(i);
                if (!s.m_41619_()) out.add(s);
                // Every instance is cleared, including ones that were already empty.
                h.getStacks().setStackInSlot(i, ItemStack.f_41583_);
            }
        });
        return out;
    }

    /** Whether this stack may be placed in the amulet slot. */
    public static boolean accepts(ItemStack stack) {
        return stack.m_41720_() instanceof AmuletItem;
    }

    private static boolean slotHas(Player player, Item amulet) {
        for (ItemStack s : wornStacks(player)) if (s.m_150930_(amulet)) return true;
        return false;
    }

    /**
     * Whether the player wears {@code amulet} in the slot or is borrowing it.
     */
    public static boolean isWearing(Player player, Item amulet) {
        return slotHas(player, amulet) || isBorrowing(player, amulet);
    }

    /** Every amulet item the player wears or borrows, without duplicates. */
    public static List<Item> wornItems(Player player) {
        List<Item> out = new ArrayList<>();
        for (ItemStack s : wornStacks(player)) {
            if (!out.contains(s.m_41720_())) out.add(s.m_41720_());
        }
        long now = player.m_9236_().m_46467_();
        // On the client only the local mirror is read, and only when it belongs to this player;
        // other players read as borrowing nothing.
        Map<Item, Long> map = player.m_9236_().f_46443_ ? clientBorrowed(player) : BORROWED.get(player.m_20148_());
        if (map != null) map.forEach((item, end) -> {
            // End ticks are exclusive, e.g. end 1200 counts at 1199 but not at 1200; expired
            // entries are ignored here, not removed.
            if (now < end && !out.contains(item)) out.add(item);
        });
        return out;
    }

    /**
     * Whether the player is borrowing {@code amulet} right now.
     */
    public static boolean isBorrowing(Player player, Item amulet) {
        Map<Item, Long> map = player.m_9236_().f_46443_ ? clientBorrowed(player) : BORROWED.get(player.m_20148_());
        if (map == null) return false;
        Long end = map.get(amulet);
        return end != null && player.m_9236_().m_46467_() < end;
    }

    /** The client mirror of the borrows, if it belongs to this player. */
    private static Map<Item, Long> clientBorrowed(Player player) {
        // The mirror holds only the local player's borrows, so any other UUID gets null.
        return player.m_20148_().equals(AmuletClientData.borrowedOwner) ? AmuletClientData.borrowed : null;
    }

    /**
     * Lets the player borrow {@code amulet} for {@code ticks}. Overwrites an
     * existing borrow's end.
     */
    public static void borrow(ServerPlayer player, Item amulet, int ticks) {
        // End tick is now plus ticks, e.g. now 1000 and 200 ticks end at 1200.
        BORROWED.computeIfAbsent(player.m_20148_(), k -> new HashMap<>())
                .put(amulet, player.m_9236_().m_46467_() + ticks);
        sync(player);
    }

    /** Push the current borrow map to the player's client. */
    static void sync(ServerPlayer player) {
        // Fake players have no client connection, so nothing is sent.
        if (player instanceof FakePlayer) return;
        // With no borrows an empty map is sent, so the client clears its mirror.
        Map<Item, Long> map = BORROWED.getOrDefault(player.m_20148_(), Map.of());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncBorrowedAmuletsPacket(new HashMap<>(map)));
    }

    /** Drop entries whose tick has passed, syncing only when one was removed. */
    static void expire(ServerPlayer player) {
        Map<Item, Long> map = BORROWED.get(player.m_20148_());
        if (map == null) return;
        long now = player.m_9236_().m_46467_();
        // removeIf reports whether anything was removed, so an unchanged map causes no packet.
        if (map.values().removeIf(end -> now >= end)) {
            // An emptied inner map is dropped, so the outer table holds only players with borrows.
            if (map.isEmpty()) BORROWED.remove(player.m_20148_());
            sync(player);
        }
    }

    /** Drops all of the player's borrows. */
    static void forget(UUID player) {
        // Nothing is sent to the client here.
        BORROWED.remove(player);
    }
}
