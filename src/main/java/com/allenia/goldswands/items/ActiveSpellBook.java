/*
 * Picks the stack a player casts from. Both lookups first test the main hand with
 * IceMasterStaffItem.hasSpells and fall back to the slot contents. They differ only in where those
 * slot contents come from.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves the player's currently active spellbook — either the Ice Master
 * Staff in the main hand or whatever is in the dedicated SpellBookSlot.
 */
public final class ActiveSpellBook {

    private ActiveSpellBook() {}

    /**
     * Server-side: resolve the active spellbook from the player's current
     * inventory. A spell-holding staff in the main hand takes precedence;
     * otherwise the SpellBookSlot is read.
     */
    public static ItemStack of(Player player) {
        ItemStack hand = player.m_21205_();
        // The staff wins even when the slot also holds a tome.
        if (IceMasterStaffItem.hasSpells(hand)) return hand;
        // Returns whatever SpellBookSlot.get yields, so callers cannot assume a tome.
        return SpellBookSlot.get(player);
    }

    /**
     * Client-side: resolve the active spellbook from the caller's copy of the
     * SpellBookSlot contents — this helper only applies the staff-in-hand
     * precedence rule.
     */
    public static ItemStack ofClient(Player player, ItemStack clientSlotBook) {
        ItemStack hand = player.m_21205_();
        if (IceMasterStaffItem.hasSpells(hand)) return hand;
        // Returned exactly as passed, so the result is only as current as the caller's copy.
        return clientSlotBook;
    }

    /** True if the stack is a tome or a spell-holding staff. */
    public static boolean isSpellbook(ItemStack stack) {
        // Any tome item qualifies, but a staff only when it holds spells.
        return TomeUtil.isTome(stack.m_41720_()) || IceMasterStaffItem.hasSpells(stack);
    }
}
