/*
 * Gives client code one static way to read the local player's tome, and leaves the slot lookup
 * itself to SpellBookSlot.get.
 */
package com.allenia.goldswands.spellbookslot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side accessor for the local player's spell tome, read from the
 * Curios tome slot.
 */
public class SpellBookClientData {
    /**
     * Returns the local player's current spell tome, or ItemStack.EMPTY if
     * there is no player.
     */
    public static ItemStack spellBook() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Returning EMPTY instead of null lets callers test the result with m_41619_ and skip any
        // null check.
        return player == null ? ItemStack.f_41583_ : SpellBookSlot.get(player);
    }
}
