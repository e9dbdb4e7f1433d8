/*
 * Helpers that keep a tome holding learned spells from being destroyed in creative mode.
 * isProtected decides which stacks qualify. stash puts a copy into the first empty inventory slot,
 * or drops it and tells the player. Each change is passed to mc.f_91072_, using menuSlot to number
 * slots. warnKept only shows a message. Callers decide when these apply.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.items.TomeUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps tomes with spells in them alive in creative mode: instead of letting the tome be destroyed,
 * it is reseated in the player's inventory, or dropped if the inventory is full.
 */
public final class CreativeTomeGuard {

    private CreativeTomeGuard() {}

    /** True for a tome that's actually holding something worth protecting. */
    public static boolean isProtected(ItemStack stack) {
        return !stack.m_41619_()
                && TomeUtil.isTome(stack.m_41720_())
                && !TomeSpellAccess.learnedSpellsOf(stack).isEmpty();
    }

    /** Server menu-slot index for an inventory slot (index 40, the off-hand, is menu slot 45). */
    public static int menuSlot(int invIndex) {
        // Examples: inventory slot 0 gives 36, slot 8 gives 44 and slot 40 gives 45. Any other
        // index, such as 9 to 35, comes back unchanged.
        if (invIndex >= 0 && invIndex < 9) return 36 + invIndex; // hotbar → inventory-menu index
        if (invIndex == 40) return 45;                           // off-hand
        return invIndex;
    }

    /** Reseats a protected tome in the first empty slot, optionally skipping the hotbar. */
    public static void stash(Minecraft mc, ItemStack tome, boolean skipHotbar) {
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91072_ == null || tome.m_41619_()) return;

        Inventory inv = player.m_150109_();
        // A copy is inserted, so the caller's stack object itself never ends up in the inventory.
        ItemStack copy = tome.m_41777_();

        // Empty slots only — never overwrite existing items.
        int start = skipHotbar ? 9 : 0;
        for (int i = start; i < inv.f_35974_.size(); i++) {
            if (!inv.f_35974_.get(i).m_41619_()) continue;
            inv.m_6836_(i, copy);
            // The local slot is set first, then the same stack is passed to mc.f_91072_ with its
            // menu index, so both calls use one object.
            mc.f_91072_.m_105241_(copy, menuSlot(i));
            return;
        }
        // No free slot — protect the item by dropping it instead of destroying it.
        player.m_36176_(copy, true);
        mc.f_91072_.m_105239_(copy);
        player.m_5661_(
                Component.m_237113_("Inventory full: your tome was dropped at your feet instead of deleted.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    /** Tells the player that a tome with spells can't be deleted in creative. */
    public static void warnKept(Minecraft mc) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(
                    Component.m_237113_("A tome with spells in it can't be deleted in creative.")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }
}
