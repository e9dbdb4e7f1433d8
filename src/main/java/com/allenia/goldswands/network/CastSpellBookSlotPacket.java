/*
 * The server handler receives an empty cast request. It rejects the request if a
 * DelayedMagicWandItem is held or the player already cast this tick, and otherwise passes the
 * active spell book to castTome. castTome first applies the two server-side seals. It then runs
 * the type dispatch inside CurrentSpellKey and the two amulet wrappers. Counters read before and
 * after the cast show whether a spell went off, and that result drives Dracosis learning, Shimmer
 * and amalgam tracking on the server only.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.amuletslot.AggressiveAmulet;
import com.allenia.goldswands.amuletslot.SpellCooldownAmulet;
import com.allenia.goldswands.entity.DracosisLearning;
import com.allenia.goldswands.fluid.ShimmerEvents;
import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ActiveSpellBook;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DelayedMagicWandItem;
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
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WaterTomeItem;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.AmalgamSpellEvents;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CurrentSpellKey;
import com.allenia.goldswands.voiddepths.Unmaking;
import com.allenia.goldswands.voiddepths.VoidDeadzone;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: cast the player's active spell book (see {@link ActiveSpellBook}).
 * Ignored while a {@link DelayedMagicWandItem} is held in either hand. At most one
 * cast per player per game tick.
 */
public class CastSpellBookSlotPacket {
    /**
     * Game time of each player's last request that passed the wand check; entries stay per UUID
     * until forget removes them.
     */
    private static final Map<UUID, Long> LAST_CAST_TICK =
        new ConcurrentHashMap<>();
    /**
     * Drops a player's last-tick entry; without this call the entry stays in the map.
     */
    public static void forget(UUID player) {
        LAST_CAST_TICK.remove(player);
    }

    public CastSpellBookSlotPacket() {
    }

    /**
     * No payload: the server works only from the sender's own state.
     */
    public static void encode(CastSpellBookSlotPacket msg, FriendlyByteBuf buf) {
    }

    public static CastSpellBookSlotPacket decode(FriendlyByteBuf buf) {
        return new CastSpellBookSlotPacket();
    }

    public static void handle(CastSpellBookSlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // A DelayedMagicWandItem in either hand ends the request before the tick is recorded.
            if (player.m_21205_().m_41720_() instanceof DelayedMagicWandItem
                    || player.m_21206_().m_41720_() instanceof DelayedMagicWandItem) return;
            long now = player.m_9236_().m_46467_();
            // put stores the new tick and returns the previous one in a single step. Example: two
            // requests at game time 1200. The first sees null or an earlier tick and goes on; the
            // second sees 1200 and is dropped.
            Long last = LAST_CAST_TICK.put(player.m_20148_(), now);
            if (last != null && last == now) return;
            ItemStack book = ActiveSpellBook.of(player);
            // An empty active book stops here, but the tick has already been recorded, so another
            // request in the same tick is still dropped.
            if (book.m_41619_()) return;
            castTome(player.m_9236_(), player, book);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The full spell-book cast: run under the book's spell key through the amulet
     * wrappers, dispatch on the book's type, and on the server report whether a spell
     * went off to Dracosis learning, Shimmer and amalgam tracking.
     *
     * Returns true when a seal refused the spell, false when the book's item has no
     * cast branch.
     */
    public static boolean castTome(Level level, Player player, ItemStack book) {
        // The selected key is read once and then used by both seals, Dracosis learning,
        // CurrentSpellKey and amalgam tracking.
        String spellKey = TomeSpellAccess.selectedKeyOf(book);
        // Void Deadzone sealing: refused server-side only.
        if (!level.m_5776_()
                && VoidDeadzone.blocksSpell(player, spellKey)) {
            // A sealed spell returns true at once, so no wrapper, dispatch or tracking runs for
            // it.
            return true;
        }
        // Unmaking sealing: refused server-side only.
        if (!level.m_5776_()
                && Unmaking.blocksSpell(player, spellKey)) {
            return true;
        }
        // A begin token is taken only on the server and handed back unchanged to onCastResolved;
        // on the client it stays null.
        Object dracosisToken = level.m_5776_() ? null
                : DracosisLearning.onCastBegin(player, spellKey);
        // Both counters are snapshotted before the cast. Any change during the wrapped call counts
        // as the spell going off; for example, useManaCalls at 40 before and 41 after gives
        // discovery true.
        long manaCalls = ManaEvents.useManaCalls();
        long spellCasts = CastHooks.successfulCasts();
        // Nesting order is CurrentSpellKey outermost, then AggressiveAmulet, then
        // SpellCooldownAmulet, then the dispatch; ok is whatever CurrentSpellKey.run hands back
        // from that chain.
        boolean ok = CurrentSpellKey.run(spellKey, () ->
            AggressiveAmulet.cast(level, player, () ->
            SpellCooldownAmulet.cast(player, () ->
                dispatchTomeCast(level, player, book))));
        if (!level.m_5776_()) {
            // The spell went off if mana was used or a successful cast was counted during this call.
            boolean discovery = ManaEvents.useManaCalls() != manaCalls
                || CastHooks.successfulCasts() != spellCasts;
            // Called whether or not the spell went off, so every server-side onCastBegin token is
            // resolved.
            DracosisLearning.onCastResolved(
                player, dracosisToken, discovery);
            if (discovery) {
                ShimmerEvents.onSpellCast(level, player);
            }
            if (discovery) {
                AmalgamSpellEvents.recordCast(player, spellKey);
            }
        }
        return ok;
    }

    /**
     * Type checks run in this fixed order and the first match calls its tryCast, whose own result
     * is ignored. So true means only that a branch matched, and false means no listed type
     * matched.
     */
    private static boolean dispatchTomeCast(Level level, Player player, ItemStack book) {
        if (book.m_41720_() instanceof EarthTomeItem) EarthTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof FireTomeItem) FireTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof WaterTomeItem) WaterTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof LightningTomeItem) LightningTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof TomeOfFalseRealmsItem) TomeOfFalseRealmsItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof ApprenticeTomeItem) ApprenticeTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof GamblerTomeItem) GamblerTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof SoulTomeItem) SoulTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof SculkTomeItem) SculkTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof PillagerTomeItem) PillagerTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof AcidTomeItem) AcidTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof HermitTomeItem) HermitTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof ClericTomeItem) ClericTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof ConquerorTomeItem) ConquerorTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof VoidTomeItem) VoidTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof DracosianTomeItem) DracosianTomeItem.tryCast(level, player, book);
        else if (book.m_41720_() instanceof IceMasterStaffItem)
            IceMasterStaffItem.tryCast(level, player, book);
        else return false;
        return true;
    }
}
