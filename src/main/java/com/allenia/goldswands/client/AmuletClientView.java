/*
 * Answers amulet questions for the local player. It combines the stacks AmuletSlot reports as worn
 * with timed borrows in AmuletClientData.borrowed, whose end ticks are compared with the client
 * level's game time.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.amuletslot.AmuletClientData;
import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.spells.ManaBurst;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AmuletClientView {
    private AmuletClientView() {}

    /** every amulet stack the local player wears, empty without a player */
    public static List<ItemStack> worn() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? List.of() : AmuletSlot.wornStacks(mc.f_91074_);
    }

    /** the first worn amulet, or the empty stack */
    public static ItemStack amulet() {
        List<ItemStack> worn = worn();
        return worn.isEmpty() ? ItemStack.f_41583_ : worn.get(0);
    }

    /** true if worn, or borrowed and the borrow hasn't run out yet */
    public static boolean wears(Item item) {
        for (ItemStack s : worn()) if (s.m_150930_(item)) return true;
        // A borrow counts only while level time is below its stored end tick; without a client
        // level it never counts.
        Long end = AmuletClientData.borrowed.get(item);
        Minecraft mc = Minecraft.m_91087_();
        return end != null && mc.f_91073_ != null && mc.f_91073_.m_46467_() < end;
    }

    /** first elemental palette among worn, then borrowed amulets; -1 = none */
    public static int elementalPalette() {
        for (ItemStack s : worn()) {
            int p = ManaBurst.elementalPaletteOf(s);
            if (p != -1) return p;
        }
        // Each borrowed item goes through wears, so expired borrows are skipped here.
        for (Item item : AmuletClientData.borrowed.keySet()) {
            if (!wears(item)) continue;
            int p = ManaBurst.elementalPaletteOf(new ItemStack(item));
            if (p != -1) return p;
        }
        return -1;
    }
}
