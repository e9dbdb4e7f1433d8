/*
 * Carries a container id and a slot index from client to server. On the server thread, the handler
 * checks both against the player's open menu and calls BagOfHoldingItem.dumpOneStack on that slot.
 * Changed slots are pushed back to the client only when a stack was actually dumped.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.BagOfHoldingItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request: dump one stack from the Bag of Holding in the given container slot. The server
 * checks that the menu is the open one, the cursor is empty and the slot may be picked up.
 */
public class BagOfHoldingDumpPacket {
    private final int containerId;
    private final int slotIndex;

    public BagOfHoldingDumpPacket(int containerId, int slotIndex) {
        this.containerId = containerId;
        this.slotIndex = slotIndex;
    }

    public static void encode(BagOfHoldingDumpPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.containerId);
        buf.m_130130_(msg.slotIndex);
    }

    public static BagOfHoldingDumpPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the first read is the container
        // id, matching the order encode writes them.
        return new BagOfHoldingDumpPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(BagOfHoldingDumpPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and the dump are queued onto the server's main thread, so the menu is read
        // and changed there.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            // Only act on the menu the player actually has open, with nothing on the cursor.
            if (menu.f_38840_ != msg.containerId || !menu.m_6875_(player) || !menu.m_142621_().m_41619_()) {
                return;
            }
            // The client-supplied index is bounds-checked: both -1 and slots.size() drop the
            // request.
            if (msg.slotIndex < 0 || msg.slotIndex >= menu.f_38839_.size()) return;
            Slot slot = menu.f_38839_.get(msg.slotIndex);
            // The slot's own pickup rule must allow this player; otherwise nothing is dumped.
            if (!slot.m_8010_(player)) return;
            if (BagOfHoldingItem.dumpOneStack(menu, slot, player)) {
                menu.m_38946_(); // send the changed slots to the client
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
