/*
 * Carries a spell choice from client to server: the client names a hand and an index, and the
 * server stores that index on the tome held in that hand. encode and decode must keep the same
 * field order. handle defers its work to the server thread, finds the learned-spell list for the
 * held tome type, and writes the clamped index under the SelectedSpell key.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.WaterTomeItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SelectSpellPacket {
    private final InteractionHand hand;
    /**
     * Raw index as sent by the client; it is only bounded against the learned list when handled.
     */
    private final int spellIndex;

    public SelectSpellPacket(InteractionHand hand, int spellIndex) {
        this.hand = hand;
        this.spellIndex = spellIndex;
    }

    public static void encode(SelectSpellPacket msg, FriendlyByteBuf buf) {
        // Hand first, then the index, matching the read order in decode.
        buf.m_130068_(msg.hand);
        buf.writeInt(msg.spellIndex);
    }

    public static SelectSpellPacket decode(FriendlyByteBuf buf) {
        return new SelectSpellPacket(buf.m_130066_(InteractionHand.class), buf.readInt());
    }

    public static void handle(SelectSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is no hand to read, so nothing is changed.
            if (player == null) return;

            ItemStack tome = player.m_21120_(msg.hand);
            List<String> learned;
            // Each tome type exposes its own static getLearnedSpells, so a new tome item needs its
            // own branch here; any other item in the hand ends the handler without writing.
            if (tome.m_41720_() instanceof EarthTomeItem) {
                learned = EarthTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof FireTomeItem) {
                learned = FireTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof WaterTomeItem) {
                learned = WaterTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof LightningTomeItem) {
                learned = LightningTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof TomeOfFalseRealmsItem) {
                learned = TomeOfFalseRealmsItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof ApprenticeTomeItem) {
                learned = ApprenticeTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof GamblerTomeItem) {
                learned = GamblerTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof SoulTomeItem) {
                learned = SoulTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof SculkTomeItem) {
                learned = SculkTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof AcidTomeItem) {
                learned = AcidTomeItem.getLearnedSpells(tome);
            } else {
                return;
            }

            // An empty list has no valid index, so the stored selection is left as it was.
            if (learned.isEmpty()) return;
            // Bounds the client's value to the list: with three learned spells, 5 becomes 2 and -4
            // becomes 0.
            int clamped = Mth.m_14045_(msg.spellIndex, 0, learned.size() - 1);
            tome.m_41784_().m_128405_("SelectedSpell", clamped);
        });
        // Marked handled at once; the queued work still runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
