/*
 * Builds a paged six-row chest menu of ShopClaims shops in byVisits order, 45 per page in slots
 * 0–44, with previous, help, spawn and next buttons on the bottom row. A click on an entry closes
 * the menu and warps through ShopFlow.warp. The paging buttons call browse again for the
 * neighbouring page, and the spawn button closes the menu and calls ShopFlow.toSpawn; each of
 * these actions is deferred through ChestGui.later.
 */
package com.allenia.goldswands.economy.pwarp;

import com.allenia.goldswands.economy.ChestGui;
import com.allenia.goldswands.economy.Money;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Warp browsing: the shop list IS a menu, entries are paged and click
 * to warp.
 */
public final class WarpMenus {
    /**
     * PER_PAGE equals the first bottom-row slot, 45, so entries fill slots 0–44 and never overlap
     * the buttons.
     */
    private static final int PER_PAGE = 45;
    private static final int PREV = 45;
    private static final int HELP = 47;
    private static final int SPAWN = 49;
    private static final int NEXT = 53;

    private WarpMenus() {
    }

    public static void browse(ServerPlayer player, int page) {
        List<ShopClaims.Shop> all = ShopClaims.get(player.f_8924_).byVisits();
        // Ceiling division with at least one page, e.g. 0 shops give 1 page, 45 give 1 and 46 give
        // 2.
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        // Out-of-range requests are clamped, e.g. page 5 with 2 pages shows index 1, and a
        // negative page shows 0.
        int p = Math.max(0, Math.min(page, pages - 1));
        // Slot i holds entry p*45+i, and the click handler reads the same shown list by slot, so
        // menu and clicks always agree on which shop each slot is.
        List<ShopClaims.Shop> shown = all.subList(p * PER_PAGE,
                Math.min(all.size(), (p + 1) * PER_PAGE));

        ChestGui.open(player, Component.m_237113_("Player Warps (" + (p + 1) + "/" + pages + ")"), 6, gui -> {
            for (int i = 0; i < shown.size(); i++) {
                ShopClaims.Shop s = shown.get(i);
                ItemStack icon = s.icon.m_255036_(1);
                icon.m_41714_(Component.m_237113_(s.name)
                        .m_130938_(st -> st.m_131140_(ChatFormatting.GOLD).m_131155_(false)));
                // Owners and zero-fee shops are shown as free; every other shop shows its
                // formatted fee.
                boolean own = s.owner.equals(player.m_20148_());
                ChestGui.addLore(icon,
                        ChestGui.line("By " + s.ownerName, ChatFormatting.GRAY),
                        s.description.isEmpty() ? Component.m_237119_()
                                : ChestGui.line(s.description, ChatFormatting.WHITE),
                        ChestGui.line(own || s.fee == 0 ? "Free to warp"
                                : "Warp fee: " + Money.format(s.fee),
                                (own || s.fee == 0) ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                        ChestGui.line(s.visits + " visit(s)", ChatFormatting.GRAY),
                        own ? ChestGui.line("Your shop", ChatFormatting.AQUA)
                                : ChestGui.line("Click to warp", ChatFormatting.GREEN));
                gui.set(i, icon);
            }
            if (p > 0) {
                gui.set(PREV, ChestGui.button(Items.f_42412_, ChestGui.line("Previous page", ChatFormatting.YELLOW)));
            }
            if (p < pages - 1) {
                gui.set(NEXT, ChestGui.button(Items.f_42412_, ChestGui.line("Next page", ChatFormatting.YELLOW)));
            }
            gui.set(HELP, ChestGui.button(Items.f_42438_,
                    ChestGui.line("Start a shop", ChatFormatting.AQUA), ChestGui.line("/newWarp", ChatFormatting.GRAY)));
            gui.set(SPAWN, ChestGui.button(Items.f_42570_, ChestGui.line("Return to spawn", ChatFormatting.RED)));
            gui.fillEmpty(ChestGui.filler());

            gui.onClick((pl, slot, type, button) -> {
                // Only PICKUP clicks act; every other click type is ignored.
                if (type != ClickType.PICKUP) return;
                // On a short last page the empty slots fall through to the button checks and do
                // nothing.
                if (slot < shown.size()) {
                    ShopClaims.Shop s = shown.get(slot);
                    // Close the menu before warping.
                    pl.m_6915_();
                    ChestGui.later(pl, () -> ShopFlow.warp(pl, s));
                } else if (slot == PREV && p > 0) {
                    // Paging reopens browse with p - 1 or p + 1 without closing the menu first;
                    // the guards repeat the same bounds that decided whether the buttons were
                    // drawn.
                    ChestGui.later(pl, () -> browse(pl, p - 1));
                } else if (slot == NEXT && p < pages - 1) {
                    ChestGui.later(pl, () -> browse(pl, p + 1));
                } else if (slot == SPAWN) {
                    pl.m_6915_();
                    ChestGui.later(pl, () -> ShopFlow.toSpawn(pl));
                }
            });
        });
    }
}
