/*
 * Lets the client choose which learned spell is selected on the player's active spell book. On the
 * server thread the book comes from ActiveSpellBook.of, and its item type decides which class's
 * getLearnedSpells reads the list. The requested index is clamped into that list and stored under
 * the SelectedSpell tag on the stack. Items outside the listed tome types, and books with nothing
 * learned, are left unchanged.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ActiveSpellBook;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.IceMasterStaffItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WaterTomeItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The client sends only an index. Which book it applies to, and whether the index is in range, are
 * both decided on the server.
 */
public class SelectSpellBookSlotSpellPacket {

    private final int spellIndex;

    public SelectSpellBookSlotSpellPacket(int spellIndex) {
        this.spellIndex = spellIndex;
    }

    public static void encode(SelectSpellBookSlotSpellPacket msg, FriendlyByteBuf buf) {
        // A full four-byte int is written, so negative or oversized values survive the trip and
        // are handled by the clamp in handle.
        buf.writeInt(msg.spellIndex);
    }

    public static SelectSpellBookSlotSpellPacket decode(FriendlyByteBuf buf) {
        return new SelectSpellBookSlotSpellPacket(buf.readInt());
    }

    public static void handle(SelectSpellBookSlotSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // The book is looked up at processing time, so the index applies to whatever book is
            // active then.
            ItemStack tome = ActiveSpellBook.of(player);
            final List<String> learned;
            // Each branch calls the static reader of the matching class, and the first matching
            // instanceof wins. If one tome class extends another, the subclass must be tested
            // before its parent. A tome type without a branch here has its selection requests
            // dropped.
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
            } else if (tome.m_41720_() instanceof HermitTomeItem) {
                learned = HermitTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof ClericTomeItem) {
                learned = ClericTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof ConquerorTomeItem) {
                learned = ConquerorTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof VoidTomeItem) {
                learned = VoidTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof DracosianTomeItem) {
                learned = DracosianTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof PillagerTomeItem) {
                learned = PillagerTomeItem.getLearnedSpells(tome);
            } else if (tome.m_41720_() instanceof IceMasterStaffItem) {
                learned = IceMasterStaffItem.getLearnedSpells(tome);
            } else {
                // Any other item, including an empty stack, ends the request without touching the
                // stack's tag.
                return;
            }
            // This guard is needed because with no spells the upper bound would be -1, below the
            // lower bound of 0.
            if (learned.isEmpty()) return;
            // With 4 learned spells, an index of 9 becomes 3 and an index of -2 becomes 0.
            int clamped = Mth.m_14045_(msg.spellIndex, 0, learned.size() - 1);
            // Only the position is stored, not the spell's name, so the selection refers to
            // whatever spell sits at that index in the learned list.
            tome.m_41784_().m_128405_("SelectedSpell", clamped);
        });
        ctx.get().setPacketHandled(true);
    }
}
