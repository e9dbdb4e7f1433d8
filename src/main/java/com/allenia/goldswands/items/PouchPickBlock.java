/*
 * Lets pick-block take an item out of a Wanderer's Pack or Bag of Holding carried in the
 * inventory. pouchesHold only reports whether some pouch has the item. pull does the move: it
 * finds the first pouch from which take returns a match, then clears the selected hotbar slot by
 * moving its item to a free slot or into that pouch through putBack. It then puts the picked stack
 * in that slot and syncs the selection to the client. Pack contents go through
 * WanderersPackItem.load and save, Bag contents through BagOfHoldingItem's own methods.
 */
package com.allenia.goldswands.items;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Pick Block (middle-click) that reaches into a carried pouch (Wanderer's Pack /
 * Bag of Holding).
 *
 * <p>Server-side scan of the inventory for a pouch whose contents hold an item like the
 * given prototype, then move it onto a hotbar slot and tell the client which slot is
 * selected.
 */
public final class PouchPickBlock {

    private PouchPickBlock() {
    }

    private static boolean isPouch(ItemStack s) {
        // Only single pouch stacks count, so stacked pouches are never searched or emptied.
        return s.m_41613_() == 1
                && (s.m_41720_() instanceof WanderersPackItem || s.m_41720_() instanceof BagOfHoldingItem);
    }

    /** True if any carried pouch holds the same item as {@code like}. */
    public static boolean pouchesHold(Player player, ItemStack like) {
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (!isPouch(s)) continue;
            if (s.m_41720_() instanceof WanderersPackItem) {
                for (ItemStack it : WanderersPackItem.load(s)) {
                    // Pack lists include empty slots, so those are skipped; matching is by item
                    // alone, ignoring tags.
                    if (!it.m_41619_() && ItemStack.m_41656_(it, like)) return true;
                }
            } else {
                for (ItemStack it : BagOfHoldingItem.contentsOf(s)) {
                    if (ItemStack.m_41656_(it, like)) return true;
                }
            }
        }
        return false;
    }

    /**
     * If the prototype {@code like} lives in a carried pouch, move it out onto a
     * hotbar slot (moving the displaced item elsewhere in the inventory or into the pouch).
     */
    public static void pull(ServerPlayer player, ItemStack like) {
        if (like.m_41619_()) return;
        // Nothing is pulled when m_7500_ or m_5833_ is true, or while f_36096_ is a different menu
        // from f_36095_.
        if (player.m_7500_() || player.m_5833_() || player.f_36096_ != player.f_36095_) return;

        Inventory inv = player.m_150109_();
        if (inv.m_36030_(like) != -1) return; // already in the inventory - nothing to pull

        for (ItemStack p : inv.f_35974_) {
            if (!isPouch(p)) continue;
            // take removes the item from the pouch at once, so every later exit must put it
            // somewhere.
            ItemStack picked = take(p, like);
            if (picked.m_41619_()) continue;

            int hot = inv.m_36065_();
            ItemStack displaced = inv.f_35974_.get(hot);
            if (!displaced.m_41619_()) {
                int free = inv.m_36062_();
                // With no empty slot, the displaced item goes into the same pouch. If the
                // displaced item is that pouch, or the pouch refuses it, the picked stack goes
                // back and nothing moves.
                if (free != -1) {
                    inv.f_35974_.set(free, displaced);
                } else if (displaced == p || !putBack(p, displaced)) {
                    // no room anywhere - abort and return the picked stack to the pouch
                    putBack(p, picked);
                    return;
                }
            }
            inv.f_35974_.set(hot, picked);
            inv.f_35977_ = hot;
            // The selected slot is changed on the server, so the client is told which slot is now
            // held, and m_38946_ pushes the changed slots.
            player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(hot));
            player.f_36095_.m_38946_();
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_184216_, SoundSource.PLAYERS, 0.6f, 1.0f);
            return;
        }
    }

    /** Remove and return one matching stack from the pouch (exact match, else same-item). */
    private static ItemStack take(ItemStack pouch, ItemStack like) {
        if (pouch.m_41720_() instanceof BagOfHoldingItem) {
            // At most one full stack of the item.
            return BagOfHoldingItem.takeUpToLike(pouch, like, like.m_41741_());
        }
        // Wanderer's Pack: find a slot matching item and tags, else one matching the item.
        NonNullList<ItemStack> items = WanderersPackItem.load(pouch);
        int found = -1;
        // Pass 0 needs item and tags to match, pass 1 only the item, and the loop stops after the
        // pass that finds one. Example: slots 1 and 4 hold the item, but only slot 4 has identical
        // tags; pass 0 returns slot 4 even though slot 1 comes first.
        for (int pass = 0; pass < 2 && found < 0; pass++) {
            for (int i = 0; i < items.size(); i++) {
                ItemStack it = items.get(i);
                if (it.m_41619_()) continue;
                boolean m = pass == 0
                        ? ItemStack.m_150942_(it, like)
                        : ItemStack.m_41656_(it, like);
                if (m) { found = i; break; }
            }
        }
        if (found < 0) return ItemStack.f_41583_;
        // The whole pack slot is taken, whatever its count.
        ItemStack out = items.get(found);
        items.set(found, ItemStack.f_41583_);
        WanderersPackItem.save(pouch, items);
        return out;
    }

    /** Put a stack back into the pouch; true on success. */
    private static boolean putBack(ItemStack pouch, ItemStack stack) {
        if (pouch.m_41720_() instanceof BagOfHoldingItem) {
            return BagOfHoldingItem.insert(pouch, stack);
        }
        // A pack item must pass fits and then goes into the first empty slot. It is never merged
        // into a partial stack, so a pack with no empty slot refuses it.
        if (!WanderersPackItem.fits(stack)) return false;
        NonNullList<ItemStack> items = WanderersPackItem.load(pouch);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack);
                WanderersPackItem.save(pouch, items);
                return true;
            }
        }
        return false;
    }
}
