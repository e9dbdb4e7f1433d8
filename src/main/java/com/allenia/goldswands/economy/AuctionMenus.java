/*
 * Builds the chest-style menus of the auction house: a paged browser of fixed-price listings, a
 * paged list of running auctions with bidding by chat, the player's own listings and auctions with
 * cancel, a purchase confirmation with a quantity picker, and a reclaim box. Every screen follows
 * the same pattern. It reads the current entries from AuctionHouse, slices one page of PER_PAGE of
 * them, fills the content slots and a bottom control row, and installs a click handler that maps a
 * slot back to the captured entry. Navigation reopens screens through ChestGui.later. The only
 * per-player state kept here is the hide-own flag in the player's persistent data, which the
 * browser and auctions pages share. Each click handler first calls open so that nothing acts while
 * the economy is switched off.
 */
package com.allenia.goldswands.economy;

import com.allenia.goldswands.economy.pwarp.ChatPrompts;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The auction house menus - a paged browser, a per-listing purchase
 * confirmation with quantity, "My Listings" with own-cancel, the auctions
 * pages, and the reclaim page.
 */
public final class AuctionMenus {
    private AuctionMenus() {}

    /** Player-toggle: when on, the browser hides the player's own items. */
    private static final String HIDE_OWN_TAG = "GoldswandsAhHideOwn";

    /**
     * Reads the hide-own flag from the "PlayerPersisted" compound inside the player's persistent
     * data. Both browse and auctions use it to filter out the viewer's own entries.
     */
    private static boolean hidesOwn(ServerPlayer player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(HIDE_OWN_TAG);
    }

    /**
     * Flips the hide-own flag. The one flag is shared by the listings browser and the auctions
     * page, so toggling it on either screen changes both.
     */
    private static void toggleHideOwn(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128379_(HIDE_OWN_TAG, !persisted.m_128471_(HIDE_OWN_TAG));
        // The compound is put back under the same key, so the flipped flag ends up stored in the
        // persistent data whether or not the lookup returned the stored instance.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Builds the toggle button for slot HIDE. Its item, label text and colour all follow the
     * current flag, so the label always shows the state a click will switch away from.
     */
    private static ItemStack hideButton(ServerPlayer player) {
        boolean on = hidesOwn(player);
        return ChestGui.button(on ? Items.f_42545_ : Items.f_42584_,
            ChestGui.line(on ? "Hide my items: ON" : "Hide my items: OFF",
                on ? ChatFormatting.GREEN : ChatFormatting.GRAY),
            ChestGui.line(on ? "Click to show your own items again"
                             : "Click to hide your own items from this list",
                ChatFormatting.DARK_GRAY));
    }

    /**
     * Slots 0 to 44 of a page hold entries, one per slot in list order. For example, page index 1
     * of a 100-entry list shows entries 45 to 89.
     */
    private static final int PER_PAGE = 45;
    /**
     * Control slots of the bottom row. Slots 50 and 52 are not named here and are left to the
     * filler.
     */
    private static final int PREV = 45, HIDE = 46, MINE = 47, AUCTIONS = 48, INFO = 49, RECLAIM = 51, NEXT = 53;
    /**
     * Slots of the quantity picker in the top row of the confirmation menu. Q_SHOW is the
     * live-count display and has no step of its own.
     */
    private static final int Q_MIN = 1, Q_MINUS10 = 2, Q_MINUS1 = 3, Q_SHOW = 4, Q_PLUS1 = 5, Q_PLUS10 = 6, Q_MAX = 7;

    /**
     * Guard used at the start of every click handler and of auctions. When the economy is disabled
     * for this server, it calls player.m_6915_() and returns false so the caller stops before
     * touching AuctionHouse.
     */
    private static boolean open(ServerPlayer player) {
        if (ServerEcoState.isEnabled(player.f_8924_)) return true;
        player.m_6915_();
        return false;
    }

    /**
     * Opens one page of active fixed-price listings. An out-of-range page is clamped, so callers
     * can pass a stale or too-large number after entries disappear.
     */
    public static void browse(ServerPlayer player, int page) {
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        List<AuctionHouse.Listing> all = ah.active();
        // Filtering happens before the page count is worked out, so hidden own listings never
        // leave gaps or empty trailing pages.
        if (hidesOwn(player)) all.removeIf(l -> l.seller().equals(player.m_20148_()));
        // Ceiling division with a floor of one. 0 entries give 1 page, 45 give 1, and 46 give
        // (46+44)/45 = 2. An empty house therefore still opens as page 1/1 with no entries.
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int p = Math.max(0, Math.min(page, pages - 1));
        // The slice for page p. With 46 entries and p = 1, this is subList(45, 46), a single entry
        // in slot 0.
        List<AuctionHouse.Listing> shown =
            all.subList(p * PER_PAGE, Math.min(all.size(), (p + 1) * PER_PAGE));

        // The INFO button's listing count uses the filtered list, so with hide-own on it counts
        // only other players' listings.
        ChestGui.open(player, Component.m_237113_("Auction House (" + (p + 1) + "/" + pages + ")"), 6, gui -> {
            for (int i = 0; i < shown.size(); i++) gui.set(i, display(player, shown.get(i)));
            if (p > 0) gui.set(PREV, ChestGui.button(Items.f_42412_, ChestGui.line("Previous page", ChatFormatting.YELLOW)));
            if (p < pages - 1) gui.set(NEXT, ChestGui.button(Items.f_42412_, ChestGui.line("Next page", ChatFormatting.YELLOW)));
            gui.set(HIDE, hideButton(player));
            gui.set(MINE, ChestGui.button(Items.f_42009_, ChestGui.line("My Listings", ChatFormatting.AQUA),
                ChestGui.line(ah.activeBy(player.m_20148_()).size() + " active", ChatFormatting.GRAY),
                ChestGui.line("List an item: /ah sell <price>", ChatFormatting.GRAY)));
            gui.set(INFO, ChestGui.button(Items.f_42417_, ChestGui.line(
                    "Balance: " + Money.format(EcoBalances.get(player.f_8924_, player.m_20148_())), ChatFormatting.GOLD),
                ChestGui.line(all.size() + " listing(s)", ChatFormatting.GRAY)));
            gui.set(AUCTIONS, ChestGui.button(Items.f_42777_, ChestGui.line("Auctions", ChatFormatting.GOLD),
                ChestGui.line(ah.activeAuctions().size() + " running", ChatFormatting.GRAY),
                ChestGui.line("Start one: /ah auction <starting price>", ChatFormatting.GRAY)));
            int rec = ah.reclaimOf(player.m_20148_()).size();
            gui.set(RECLAIM, ChestGui.button(Items.f_42108_, ChestGui.line("Reclaim", ChatFormatting.LIGHT_PURPLE),
                ChestGui.line(rec + " item(s) waiting", ChatFormatting.GRAY)));
            gui.fillEmpty(ChestGui.filler());
            // The handler keeps using the shown slice and the page count from when the menu was
            // built. Each later step looks the entry up again by id rather than trusting the
            // captured copy.
            gui.onClick((pl, slot, type, button) -> {
                if (!open(pl)) return;
                if (type == ClickType.PICKUP) {
                    // Only slots below the entry count map to entries. A click on a filler slot in
                    // the content area matches nothing and does nothing.
                    if (slot < shown.size()) {
                        AuctionHouse.Listing l = shown.get(slot);
                        // Own listings can still appear here when hide-own is off. Buying them is
                        // refused at this point and sent to My Listings instead.
                        if (l.seller().equals(pl.m_20148_())) {
                            pl.m_213846_(Component.m_237113_(
                                "That's your listing. Take it back from My Listings.").m_130940_(ChatFormatting.RED));
                            return;
                        }
                        // Passes the listing id and the current page. confirm re-reads the listing
                        // and falls back to this page if it has gone.
                        ChestGui.later(pl, () -> confirm(pl, l.id(), p));
                    } else if (slot == PREV && p > 0) {
                        ChestGui.later(pl, () -> browse(pl, p - 1));
                    } else if (slot == NEXT && p < pages - 1) {
                        ChestGui.later(pl, () -> browse(pl, p + 1));
                    } else if (slot == MINE) {
                        ChestGui.later(pl, () -> mine(pl, 0));
                    } else if (slot == HIDE) {
                        toggleHideOwn(pl);
                        ChestGui.later(pl, () -> browse(pl, p));
                    } else if (slot == AUCTIONS) {
                        ChestGui.later(pl, () -> auctions(pl, 0));
                    } else if (slot == RECLAIM) {
                        ChestGui.later(pl, () -> reclaim(pl, 0));
                    }
                }
            });
        });
    }

    /**
     * Paged view of running auctions, built the same way as browse. The hide-own flag applies here
     * too, and INFO leads back to the listings.
     */
    public static void auctions(ServerPlayer player, int page) {
        // Unlike browse, this checks the economy state before opening, because askBid and
        // myAuctions reopen it directly after a bid or a cancel.
        if (!open(player)) return;
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        List<AuctionHouse.Auction> all = ah.activeAuctions();
        if (hidesOwn(player)) all.removeIf(a -> a.seller.equals(player.m_20148_()));
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int p = Math.max(0, Math.min(page, pages - 1));
        List<AuctionHouse.Auction> shown =
            all.subList(p * PER_PAGE, Math.min(all.size(), (p + 1) * PER_PAGE));

        ChestGui.open(player, Component.m_237113_("Auctions (" + (p + 1) + "/" + pages + ")"), 6, gui -> {
            for (int i = 0; i < shown.size(); i++) gui.set(i, auctionDisplay(player, shown.get(i)));
            pager(gui, p, pages);
            gui.set(HIDE, hideButton(player));
            gui.set(MINE, ChestGui.button(Items.f_42009_, ChestGui.line("My Auctions", ChatFormatting.AQUA),
                ChestGui.line(ah.auctionsBy(player.m_20148_()).size() + " running", ChatFormatting.GRAY),
                ChestGui.line("Start one: /ah auction <starting price>", ChatFormatting.GRAY)));
            gui.set(INFO, ChestGui.button(Items.f_42127_, ChestGui.line("Back to listings", ChatFormatting.RED),
                ChestGui.line("Balance: " + Money.format(EcoBalances.get(player.f_8924_, player.m_20148_())),
                    ChatFormatting.GOLD)));
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((pl, slot, type, button) -> {
                if (!open(pl)) return;
                if (type == ClickType.PICKUP) {
                    if (slot < shown.size()) {
                        AuctionHouse.Auction a = shown.get(slot);
                        if (a.seller.equals(pl.m_20148_())) {
                            pl.m_213846_(Component.m_237113_(
                                "You can't bid on your own auction.").m_130940_(ChatFormatting.RED));
                            return;
                        }
                        // Bidding goes through a chat prompt, not a menu. askBid receives the page
                        // so it can return the player to it.
                        ChestGui.later(pl, () -> askBid(pl, a.id, p));
                    } else if (slot == PREV && p > 0) {
                        ChestGui.later(pl, () -> auctions(pl, p - 1));
                    } else if (slot == NEXT && p < pages - 1) {
                        ChestGui.later(pl, () -> auctions(pl, p + 1));
                    } else if (slot == MINE) {
                        ChestGui.later(pl, () -> myAuctions(pl, 0));
                    } else if (slot == HIDE) {
                        toggleHideOwn(pl);
                        ChestGui.later(pl, () -> auctions(pl, p));
                    } else if (slot == INFO) {
                        ChestGui.later(pl, () -> browse(pl, 0));
                    }
                }
            });
        });
    }

    /**
     * Makes the item shown for one auction: a copy of the auctioned stack with lore appended. The
     * last line depends on the viewer, reading "Your auction" for the seller, a leader message for
     * the current top bidder, and otherwise a bid prompt.
     */
    private static ItemStack auctionDisplay(ServerPlayer viewer, AuctionHouse.Auction a) {
        AuctionHouse.Bid top = a.top();
        // leading needs at least one bid. With no bids top is null, and the first lore line shows
        // the starting price instead of a highest bid.
        boolean leading = top != null && top.bidder().equals(viewer.m_20148_());
        return ChestGui.addLore(a.item.m_41777_(), Component.m_237119_(),
            top == null ? ChestGui.line("Starting bid: " + Money.format(a.startPrice), ChatFormatting.GOLD)
                        : ChestGui.line("Highest bid: " + Money.format(top.amount()) + " (" + top.name() + ")",
                            ChatFormatting.GOLD),
            ChestGui.line(a.bids().size() + " bid(s)", ChatFormatting.GRAY),
            ChestGui.line("Seller: " + a.sellerName, ChatFormatting.GRAY),
            ChestGui.line("Ends in " + timeLeft(a.endsAt()), ChatFormatting.GRAY),
            a.seller.equals(viewer.m_20148_()) ? ChestGui.line("Your auction", ChatFormatting.AQUA)
                : leading ? ChestGui.line("You're the highest bidder", ChatFormatting.GREEN)
                : ChestGui.line("Click to bid", ChatFormatting.GREEN));
    }

    /** The bid amount is entered in chat and the reply validated. */
    private static void askBid(ServerPlayer player, UUID auctionId, int returnPage) {
        // The auction is looked up again by id because it may have ended between building the page
        // and the click.
        AuctionHouse.Auction a = AuctionHouse.get(player.f_8924_).auction(auctionId);
        if (a == null) {
            player.m_213846_(Component.m_237113_("That auction has ended.").m_130940_(ChatFormatting.RED));
            auctions(player, returnPage);
            return;
        }
        // player.m_6915_() is called before the prompt so that the reply is typed in chat. The
        // second callback of ChatPrompts.ask returns the player to the same auctions page when the
        // prompt is abandoned.
        player.m_6915_();
        ChatPrompts.ask(player,
            Component.m_237113_("Type your bid for ").m_7220_(a.item.m_41786_())
                .m_130946_(" (at least " + Money.format(a.minimumBid()) + "):").m_130940_(ChatFormatting.GOLD),
            text -> {
                long amount;
                try {
                    // Dollar signs and thousands separators are stripped before parsing.
                    // "$1,250.50" becomes 1250.5 and is handed to Money.fromDollars. Text that
                    // still does not parse only sends a message, and the auctions page is not
                    // reopened.
                    amount = Money.fromDollars(Double.parseDouble(text.replace("$", "").replace(",", "")));
                } catch (NumberFormatException e) {
                    player.m_213846_(Component.m_237113_("That's not a number.").m_130940_(ChatFormatting.RED));
                    return;
                }
                AuctionHouse ah = AuctionHouse.get(player.f_8924_);
                // Fetched before the bid is placed, so a TOO_LOW reply can quote the minimum that
                // applied at that moment. If the auction is already gone, the message falls back
                // to 0.
                AuctionHouse.Auction now = ah.auction(auctionId);
                // AuctionHouse.bid does the validation. Any result not listed, including a
                // successful bid, sends no message here, and every parsed reply ends back on the
                // auctions page.
                switch (ah.bid(player, auctionId, amount)) {
                    case GONE -> player.m_213846_(Component.m_237113_(
                        "That auction has ended.").m_130940_(ChatFormatting.RED));
                    case OWN -> player.m_213846_(Component.m_237113_(
                        "You can't bid on your own auction.").m_130940_(ChatFormatting.RED));
                    case TOO_LOW -> player.m_213846_(Component.m_237113_("Your bid must be at least "
                        + Money.format(now == null ? 0L : now.minimumBid()) + ".").m_130940_(ChatFormatting.RED));
                    case TOO_POOR -> player.m_213846_(Component.m_237113_("You can't bid more than your balance ("
                        + Money.format(EcoBalances.get(player.f_8924_, player.m_20148_())) + ").")
                        .m_130940_(ChatFormatting.RED));
                    default -> {}
                }
                auctions(player, returnPage);
            },
            () -> auctions(player, returnPage));
    }

    /**
     * The seller's own running auctions, paged like the other lists. Clicking one tries to take it
     * back through cancelAuction.
     */
    private static void myAuctions(ServerPlayer player, int page) {
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        List<AuctionHouse.Auction> all = ah.auctionsBy(player.m_20148_());
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int p = Math.max(0, Math.min(page, pages - 1));
        List<AuctionHouse.Auction> shown =
            all.subList(p * PER_PAGE, Math.min(all.size(), (p + 1) * PER_PAGE));

        ChestGui.open(player, Component.m_237113_("My Auctions (" + (p + 1) + "/" + pages + ")"), 6, gui -> {
            for (int i = 0; i < shown.size(); i++) {
                AuctionHouse.Auction a = shown.get(i);
                ItemStack shownItem = auctionDisplay(player, a);
                // The extra lore line uses the bid count at build time only as a hint. The actual
                // decision is made by cancelAuction when the slot is clicked.
                gui.set(i, ChestGui.addLore(shownItem,
                    a.bids().isEmpty() ? ChestGui.line("Click to take it back", ChatFormatting.RED)
                                       : ChestGui.line("Has bids - can't be taken back", ChatFormatting.DARK_GRAY)));
            }
            pager(gui, p, pages);
            gui.set(INFO, ChestGui.button(Items.f_42127_, ChestGui.line("Back", ChatFormatting.RED)));
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((pl, slot, type, button) -> {
                if (!open(pl)) return;
                if (type == ClickType.PICKUP) {
                    // The cancel goes by auction id with the clicker's UUID, so AuctionHouse
                    // decides whether this player may cancel it.
                    if (slot < shown.size()) {
                        ItemStack back = AuctionHouse.get(pl.f_8924_)
                            .cancelAuction(pl.m_20148_(), shown.get(slot).id);
                        // A stack that fails the m_41619_ check is treated as a refused cancel,
                        // and the message explains it as the auction already having bids.
                        if (!back.m_41619_()) {
                            pl.m_150109_().m_150079_(back);
                            pl.m_213846_(Component.m_237113_(
                                "Auction cancelled. The item is back in your inventory.").m_130940_(ChatFormatting.YELLOW));
                        } else {
                            pl.m_213846_(Component.m_237113_("That auction already has bids, so it has to run to the end.")
                                .m_130940_(ChatFormatting.RED));
                        }
                        // Reopens the same page. myAuctions clamps it, so cancelling the last
                        // entry on the final page lands on the new last page.
                        ChestGui.later(pl, () -> myAuctions(pl, p));
                    } else if (slot == PREV && p > 0) {
                        ChestGui.later(pl, () -> myAuctions(pl, p - 1));
                    } else if (slot == NEXT && p < pages - 1) {
                        ChestGui.later(pl, () -> myAuctions(pl, p + 1));
                    } else if (slot == INFO) {
                        ChestGui.later(pl, () -> auctions(pl, 0));
                    }
                }
            });
        });
    }

    /**
     * Builds the browser tile: a copy of the listed stack with price, seller and expiry lore, so
     * the stored item itself is not changed. The last line tells the seller that the listing is
     * their own.
     */
    private static ItemStack display(ServerPlayer viewer, AuctionHouse.Listing l) {
        return ChestGui.addLore(l.item().m_41777_(), Component.m_237119_(),
            ChestGui.line("Price: " + Money.format(l.price()), ChatFormatting.GOLD),
            ChestGui.line("Seller: " + l.sellerName(), ChatFormatting.GRAY),
            ChestGui.line("Expires in " + timeLeft(l.expiresAt()), ChatFormatting.GRAY),
            l.seller().equals(viewer.m_20148_())
                ? ChestGui.line("Your listing", ChatFormatting.AQUA)
                : ChestGui.line("Click to buy", ChatFormatting.GREEN));
    }

    /**
     * Formats the time left until the epoch-millisecond time at, using whole minutes and
     * truncating. Ninety thousand seconds ahead gives mins = 1500, so d = 1, h = 60/60 = 1, and
     * the result is "1d 1h". From a day upward minutes are dropped; under an hour only minutes
     * show.
     */
    static String timeLeft(long at) {
        // A time already in the past clamps to 0 minutes instead of producing a negative count.
        long mins = Math.max(0, (at - System.currentTimeMillis()) / 60000L);
        long d = mins / 1440, h = (mins % 1440) / 60, m = mins % 60;
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        // Anything under a minute, including a time already passed, is shown as "1m" so the text
        // never reads 0m.
        return Math.max(1, m) + "m";
    }

    /**
     * Purchase confirmation. Slot 13 shows the listing, slots 10 to 12 buy and slots 14 to 16
     * cancel. For stacks above one item the top row picks how many to buy. If the listing has gone
     * before the menu opens, the player returns to the browser page it came from.
     */
    private static void confirm(ServerPlayer player, UUID listingId, int returnPage) {
        AuctionHouse.Listing l = AuctionHouse.get(player.f_8924_).listing(listingId);
        if (l == null) {
            player.m_213846_(Component.m_237113_("That listing is gone.").m_130940_(ChatFormatting.RED));
            browse(player, returnPage);
            return;
        }
        // max is the stack count when the menu opens. It caps the picker and is later compared
        // with the live listing to detect a partial sale by someone else.
        int max = l.item().m_41613_();
        // qty is a one-element array so the refresh and click lambdas can both change the chosen
        // count.
        int[] qty = {max}; // single-item listings skip the picker row entirely
        ChestGui.open(player, Component.m_237113_("Confirm Purchase"), 3, gui -> {
            gui.set(13, display(player, l));
            ItemStack no = ChestGui.button(Items.f_42190_, ChestGui.line("Cancel", ChatFormatting.RED));
            for (int s : new int[]{14, 15, 16}) gui.set(s, no.m_41777_());
            // (buy button refreshed below)
            Runnable refresh = () -> {
                if (max > 1) quantityRow(gui, l, qty[0]);
                long cost = AuctionHouse.costFor(l, qty[0]);
                ItemStack yes = ChestGui.button(Items.f_42181_,
                    ChestGui.line("Buy " + qty[0] + "x for " + Money.format(cost), ChatFormatting.GREEN),
                    ChestGui.line("Your balance: " + Money.format(
                        EcoBalances.get(player.f_8924_, player.m_20148_())), ChatFormatting.GRAY));
                for (int s : new int[]{10, 11, 12}) gui.set(s, yes.m_41777_());
            };
            refresh.run();
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((pl, slot, type, button) -> {
                if (!open(pl)) return;
                if (type != ClickType.PICKUP) return;
                // The picker slots only react when a picker is shown. For a single item, slots 1
                // to 7 are filler and fall through to the later branches, which ignore them.
                if (max > 1 && slot >= Q_MIN && slot <= Q_MAX) {
                    // Each step is clamped to 1 through max. With max 64 and qty 60, +10 gives 70
                    // and becomes 64; with qty 5, -10 gives -5 and becomes 1.
                    qty[0] = Math.max(1, Math.min(max, switch (slot) {
                        case Q_MIN -> 1;
                        case Q_MINUS10 -> qty[0] - 10;
                        case Q_MINUS1 -> qty[0] - 1;
                        case Q_PLUS1 -> qty[0] + 1;
                        case Q_PLUS10 -> qty[0] + 10;
                        case Q_MAX -> max;
                        // Reached for Q_SHOW, so clicking the count display keeps the quantity and
                        // simply refreshes.
                        default -> qty[0];
                    }));
                    refresh.run();
                } else if (slot == 10 || slot == 11 || slot == 12) {
                    AuctionHouse ahNow = AuctionHouse.get(pl.f_8924_);
                    AuctionHouse.Listing now = ahNow.listing(listingId);
                    // If the stack count has changed since the menu opened, the purchase is not
                    // attempted and CHANGED is reported. A listing that has vanished still goes to
                    // buy, which decides the result for that case.
                    AuctionHouse.BuyResult result = (now != null && now.item().m_41613_() != max)
                        ? AuctionHouse.BuyResult.CHANGED
                        : ahNow.buy(pl, listingId, qty[0]);
                    switch (result) {
                        case GONE -> pl.m_213846_(Component.m_237113_(
                            "That listing is gone.").m_130940_(ChatFormatting.RED));
                        case OWN -> pl.m_213846_(Component.m_237113_(
                            "You can't buy your own listing.").m_130940_(ChatFormatting.RED));
                        // TOO_POOR and CANT_SPLIT return without navigating, so the menu stays
                        // open and the player can change the quantity or stop.
                        case TOO_POOR -> {
                            pl.m_213846_(Component.m_237113_(
                                "You can't afford that.").m_130940_(ChatFormatting.RED));
                            return;
                        }
                        case CANT_SPLIT -> {
                            pl.m_213846_(Component.m_237113_(
                                "That listing is too cheap to split - buy the whole stack.")
                                .m_130940_(ChatFormatting.RED));
                            return;
                        }
                        case CHANGED -> {
                            pl.m_213846_(Component.m_237113_(
                                "Someone else bought some of that listing. Pick again.")
                                .m_130940_(ChatFormatting.RED));
                            ChestGui.later(pl, () -> confirm(pl, listingId, returnPage));
                            return;
                        }
                        default -> {}
                    }
                    // Success, GONE and OWN all end on the browser page the player came from.
                    ChestGui.later(pl, () -> browse(pl, returnPage));
                } else if (slot == 14 || slot == 15 || slot == 16) {
                    ChestGui.later(pl, () -> browse(pl, returnPage));
                }
            });
        });
    }

    /** The quantity picker: set to 1, two decrements, the live count, two increments, set to max. */
    private static void quantityRow(ChestGui gui, AuctionHouse.Listing l, int qty) {
        // Fills top-row slots 1 to 7. The step buttons carry their step as the stack count, and
        // slot 4 is the listed item itself, showing the chosen count and its cost.
        int max = l.item().m_41613_();
        gui.set(1, ChestGui.button(Items.f_42313_, ChestGui.line("Set to 1", ChatFormatting.RED)));
        gui.set(2, countButton(Items.f_42497_, 10,
            ChestGui.line("-10", ChatFormatting.RED)));
        gui.set(3, countButton(Items.f_42497_, 1,
            ChestGui.line("-1", ChatFormatting.RED)));
        // m_255036_ is called with qty, so the displayed stack reflects the chosen amount rather
        // than the full listing.
        ItemStack show = l.item().m_255036_(qty);
        show = ChestGui.addLore(show, Component.m_237119_(),
            ChestGui.line("Buying " + qty + " of " + max, ChatFormatting.YELLOW),
            ChestGui.line("Cost: " + Money.format(AuctionHouse.costFor(l, qty)), ChatFormatting.GOLD));
        gui.set(4, show);
        gui.set(5, countButton(Items.f_42540_, 1,
            ChestGui.line("+1", ChatFormatting.GREEN)));
        gui.set(6, countButton(Items.f_42540_, 10,
            ChestGui.line("+10", ChatFormatting.GREEN)));
        gui.set(7, ChestGui.button(Items.f_42304_, ChestGui.line("Set to max (" + max + ")", ChatFormatting.GREEN)));
    }

    /**
     * Makes a step button from item with the given label. Callers pass 1 or 10, matching the steps
     * the confirmation click handler applies.
     */
    private static ItemStack countButton(Item item, int count,
                                         Component name) {
        ItemStack s = ChestGui.button(item, name);
        s.m_41764_(count); // the stack's count shows the button's step
        return s;
    }

    /**
     * The player's own active listings, paged. Clicking one cancels it through AuctionHouse.cancel
     * and gives the returned stack back.
     */
    private static void mine(ServerPlayer player, int page) {
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        List<AuctionHouse.Listing> all = ah.activeBy(player.m_20148_());
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int p = Math.max(0, Math.min(page, pages - 1));
        List<AuctionHouse.Listing> shown =
            all.subList(p * PER_PAGE, Math.min(all.size(), (p + 1) * PER_PAGE));

        ChestGui.open(player, Component.m_237113_("My Listings (" + (p + 1) + "/" + pages + ")"), 6, gui -> {
            for (int i = 0; i < shown.size(); i++) {
                AuctionHouse.Listing l = shown.get(i);
                gui.set(i, ChestGui.addLore(l.item().m_41777_(), Component.m_237119_(),
                    ChestGui.line("Price: " + Money.format(l.price()), ChatFormatting.GOLD),
                    ChestGui.line("Expires in " + timeLeft(l.expiresAt()), ChatFormatting.GRAY),
                    ChestGui.line("Click to take it back", ChatFormatting.RED)));
            }
            pager(gui, p, pages);
            gui.set(INFO, ChestGui.button(Items.f_42127_, ChestGui.line("Back", ChatFormatting.RED)));
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((pl, slot, type, button) -> {
                if (!open(pl)) return;
                if (type != ClickType.PICKUP) return;
                // A refused cancel, where the returned stack fails the m_41619_ check, sends no
                // message and only reopens the page.
                if (slot < shown.size()) {
                    ItemStack back = AuctionHouse.get(pl.f_8924_).cancel(pl.m_20148_(), shown.get(slot).id());
                    if (!back.m_41619_()) {
                        pl.m_150109_().m_150079_(back);
                        pl.m_213846_(Component.m_237113_("Listing cancelled. The item is back in your inventory.")
                            .m_130940_(ChatFormatting.YELLOW));
                    }
                    // Reopening the same page number is enough, because mine clamps it when the
                    // list gets shorter.
                    ChestGui.later(pl, () -> mine(pl, p));
                } else if (slot == PREV && p > 0) {
                    ChestGui.later(pl, () -> mine(pl, p - 1));
                } else if (slot == NEXT && p < pages - 1) {
                    ChestGui.later(pl, () -> mine(pl, p + 1));
                } else if (slot == INFO) {
                    ChestGui.later(pl, () -> browse(pl, 0));
                }
            });
        });
    }

    /** The reclaim box: items waiting for the player to take them. */
    private static void reclaim(ServerPlayer player, int page) {
        // Clamps the page against the current reclaim count and leaves slot filling to
        // fillReclaim. The filling is separate so the open menu can be refilled in place.
        int pages = reclaimPages(player);
        int p = Math.max(0, Math.min(page, pages - 1));
        ChestGui.open(player, Component.m_237113_("Reclaim (" + (p + 1) + "/" + pages + ")"), 6,
            gui -> fillReclaim(gui, player, p));
    }

    private static int reclaimPages(ServerPlayer player) {
        int n = AuctionHouse.get(player.f_8924_).reclaimOf(player.m_20148_()).size();
        return Math.max(1, (n + PER_PAGE - 1) / PER_PAGE);
    }

    /**
     * Fills one reclaim page. Slot i on page p holds reclaim entry p * PER_PAGE + i, and a click
     * hands that absolute index to takeReclaim.
     */
    private static void fillReclaim(ChestGui gui, ServerPlayer player, int p) {
        List<ItemStack> all = AuctionHouse.get(player.f_8924_).reclaimOf(player.m_20148_());
        int pages = reclaimPages(player);
        // from and to are fixed when the page is filled. The click handler checks slots against to
        // - from, the number of entries this page actually shows.
        int from = p * PER_PAGE, to = Math.min(all.size(), from + PER_PAGE);
        for (int i = from; i < to; i++) {
            gui.set(i - from, ChestGui.addLore(all.get(i).m_41777_(), Component.m_237119_(),
                ChestGui.line("Click to take it", ChatFormatting.GREEN)));
        }
        pager(gui, p, pages);
        gui.set(INFO, ChestGui.button(Items.f_42127_, ChestGui.line("Back", ChatFormatting.RED)));
        gui.fillEmpty(ChestGui.filler());
        gui.onClick((pl, slot, type, button) -> {
            if (!open(pl)) return;
            if (type != ClickType.PICKUP) return;
            // After every take the page is either refilled or reopened, so the mapping from slot
            // to reclaim index is always rebuilt from the current list.
            if (slot < to - from) {
                // Returned stacks that pass the m_41619_ check go to the inventory. A stack that
                // fails it gives the player nothing.
                ItemStack back = AuctionHouse.get(pl.f_8924_).takeReclaim(pl.m_20148_(), from + slot);
                if (!back.m_41619_()) {
                    pl.m_150109_().m_150079_(back);
                }
                // refill the same gui in place; reopen only when the page
                // count changed or this page is now empty
                if (reclaimPages(pl) != pages || from >= AuctionHouse.get(pl.f_8924_).reclaimOf(pl.m_20148_()).size()) {
                    ChestGui.later(pl, () -> reclaim(pl, p));
                } else {
                    gui.refill(g -> fillReclaim(g, pl, p));
                }
            } else if (slot == PREV && p > 0) {
                ChestGui.later(pl, () -> reclaim(pl, p - 1));
            } else if (slot == NEXT && p < pages - 1) {
                ChestGui.later(pl, () -> reclaim(pl, p + 1));
            } else if (slot == INFO) {
                ChestGui.later(pl, () -> browse(pl, 0));
            }
        });
    }

    /**
     * Places an arrow only where there is a page to move to. The handlers check the same p bounds,
     * so a click on a missing arrow is ignored.
     */
    private static void pager(ChestGui gui, int p, int pages) {
        if (p > 0) gui.set(PREV, ChestGui.button(Items.f_42412_, ChestGui.line("Previous page", ChatFormatting.YELLOW)));
        if (p < pages - 1) gui.set(NEXT, ChestGui.button(Items.f_42412_, ChestGui.line("Next page", ChatFormatting.YELLOW)));
    }
}
