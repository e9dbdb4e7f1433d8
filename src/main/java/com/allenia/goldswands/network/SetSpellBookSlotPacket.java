/*
 * Swaps a tome between the player's main hand and the SpellBookSlot on the server thread. The
 * packet carries no data, so encode writes nothing and decode just builds a new instance. Which
 * way the book moves depends only on the server's view of the main hand and the slot.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.TomeUtil;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S — server either moves a tome held in the main hand into the slot
 * (putting any prior occupant into the main hand) or, if the main hand is
 * empty, moves the slot's book into the main hand.
 */
public class SetSpellBookSlotPacket {

    public SetSpellBookSlotPacket() {}

    public static void encode(SetSpellBookSlotPacket msg, FriendlyByteBuf buf) {}

    public static SetSpellBookSlotPacket decode(FriendlyByteBuf buf) {
        return new SetSpellBookSlotPacket();
    }

    public static void handle(SetSpellBookSlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // The slot's stack is taken before the slot is changed, so the old occupant can still
            // be put in the hand after set replaces it.
            ItemStack slotItem = SpellBookSlot.get(player).m_41777_();
            ItemStack heldItem = player.m_21205_();

            if (heldItem.m_41619_()) {
                // The hand is filled only when set reports success, so a refused write leaves both
                // places as they were and no book is duplicated.
                if (!slotItem.m_41619_() && SpellBookSlot.set(player, ItemStack.f_41583_)) {
                    player.m_21008_(InteractionHand.MAIN_HAND, slotItem);
                }
            } else if (TomeUtil.isTome(heldItem.m_41720_())) {
                // If the slot was empty, slotItem is empty and the hand ends up empty. A held item
                // that is not a tome falls through with no change.
                if (SpellBookSlot.set(player, heldItem.m_41777_())) {
                    player.m_21008_(InteractionHand.MAIN_HAND, slotItem);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
