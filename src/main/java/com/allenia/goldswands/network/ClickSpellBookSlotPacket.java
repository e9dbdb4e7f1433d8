package com.allenia.goldswands.network;

import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: the player clicked the spell book slot drawn on the inventory screen. The server swaps the
 * stack on the cursor with the slot's book: an empty cursor takes the book out, a tome on the
 * cursor goes in (and the old book comes onto the cursor); any other cursor stack changes nothing.
 * The packet carries no data.
 */
public class ClickSpellBookSlotPacket {

    public ClickSpellBookSlotPacket() {}

    public static void encode(ClickSpellBookSlotPacket msg, FriendlyByteBuf buf) {}

    public static ClickSpellBookSlotPacket decode(FriendlyByteBuf buf) {
        return new ClickSpellBookSlotPacket();
    }

    public static void handle(ClickSpellBookSlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            ItemStack carried = menu.m_142621_();
            ItemStack book = SpellBookSlot.get(player).m_41777_();
            if (carried.m_41619_() ? book.m_41619_() : !SpellBookSlot.accepts(carried)) return;
            if (SpellBookSlot.set(player, carried.m_41777_())) {
                menu.m_142503_(book);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
