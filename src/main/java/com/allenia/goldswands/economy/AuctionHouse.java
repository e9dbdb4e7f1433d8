/*
 * Keeps an auction house in world saved data: fixed-price listings that expire after a
 * configurable time, timed auctions that are settled when they end, and per-player reclaim boxes
 * for items that were not sold or could not be handed over. Every access goes through get, which
 * first moves expired listings into reclaim boxes and then settles ended auctions; a server tick
 * handler calls get regularly so this also happens when nobody opens the house. Sales and won
 * auctions debit the buyer, credit the seller net of tax and split the tax among eco admins
 * through EcoBalances. Each mutation ends with m_77762_, and load and m_7176_ use the same tag
 * keys.
 */
package com.allenia.goldswands.economy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Persistent auction house: fixed-price listings, timed auctions, reclaim boxes for unsold or
 * returned items, and a sale tax split evenly among the eco admins. Money moves through
 * {@link EcoBalances}.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AuctionHouse extends SavedData {

    /**
     * Key under which get looks up the stored instance; a different key would look up different
     * stored data.
     */
    private static final String ID = "goldswands_auction_house";

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. This is the starting value of expiryMs until load
     * or setExpiryMs replaces it.
     */
    public static final long DEFAULT_EXPIRY_MS = 2L * 24 * 60 * 60 * 1000;
    /**
     * Basis points out of 10000, as used by taxFor.
     */
    public static final int DEFAULT_TAX_BP = 200; // 2%

    /**
     * A partial buy replaces the entry with a new Listing under the same id, holding the smaller
     * stack and the remaining price while keeping listedAt and expiresAt.
     */
    public record Listing(UUID id, UUID seller, String sellerName, ItemStack item,
                          long price, long listedAt, long expiresAt) {
    }

    /**
     * LinkedHashMap keeps insertion order, which active reverses. Putting a shrunk listing back
     * under an existing key keeps its original position.
     */
    private final LinkedHashMap<UUID, Listing> listings = new LinkedHashMap<>();
    /**
     * Entries leave only through cancelAuction or settleAuctions.
     */
    private final LinkedHashMap<UUID, Auction> auctions = new LinkedHashMap<>();
    /**
     * Items owed to each player, keyed by player UUID. takeReclaim drops a box once it empties,
     * and load skips empty boxes.
     */
    private final Map<UUID, List<ItemStack>> reclaim = new HashMap<>();
    /**
     * Read only when list creates a listing, so a change affects new listings and leaves stored
     * expiresAt values alone.
     */
    private long expiryMs = DEFAULT_EXPIRY_MS;
    /**
     * Read by taxFor at the moment of sale or settlement, so a change also applies to auctions
     * that are already running.
     */
    private int taxBp = DEFAULT_TAX_BP;
    /** How long an auction runs. */
    public static final long AUCTION_MS = 2L * 24 * 60 * 60 * 1000;
    /** The first bid cuts the remaining time to at most 12 hours. */
    public static final long FIRST_BID_LEFT_MS = 12L * 60 * 60 * 1000;

    /**
     * Private, so instances come only from get's factory argument or from load.
     */
    private AuctionHouse() {
    }

    /**
     * Fetches the instance stored under ID, or creates one, passing load for stored data and the
     * constructor otherwise. Callers therefore always get state with expiry and settlement already
     * applied for the current time.
     */
    public static AuctionHouse get(MinecraftServer server) {
        AuctionHouse ah = server.m_129783_().m_8895_().m_164861_(
                AuctionHouse::load, AuctionHouse::new, ID);
        // buy never checks expiresAt, so this sweep is what takes expired listings off sale.
        ah.sweep(); // expire lazily
        // bid refuses an auction once its time is up, but the item and the money move only when
        // settleAuctions runs here.
        ah.settleAuctions(server); // and settle ended auctions
        return ah;
    }

    /** Every 400 ticks, loads the auction house so expired listings and ended auctions are
     * handled even when nobody opens it. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire in more than one phase; acting only on END keeps this to one run per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only ticks where m_129921_ is a multiple of 400 do any work. While ServerEcoState
        // reports the economy disabled, nothing is swept or settled from here.
        if (server == null || server.m_129921_() % 400 != 0 || !ServerEcoState.isEnabled(server)) {
            return;
        }
        get(server); // swept and settled on the way in; that's the whole job
    }

    // === Auctions ===

    public record Bid(UUID bidder, String name, long amount, long at) {
    }

    /**
     * Mutable, unlike Listing: endsAt can shrink on the first bid and bids grows. That is why it
     * is a class with package-visible fields rather than a record.
     */
    public static final class Auction {
        public final UUID id, seller;
        public final String sellerName;
        public final ItemStack item;
        public final long startPrice, listedAt;
        long endsAt;
        /**
         * Kept in the order bids were accepted. bid requires at least minimumBid, so amounts
         * strictly increase and the last entry is the highest.
         */
        final List<Bid> bids = new ArrayList<>();

        Auction(UUID id, UUID seller, String sellerName, ItemStack item, long startPrice, long listedAt, long endsAt) {
            this.id = id;
            this.seller = seller;
            this.sellerName = sellerName;
            this.item = item;
            this.startPrice = startPrice;
            this.listedAt = listedAt;
            this.endsAt = endsAt;
        }

        public long endsAt() {
            return endsAt;
        }

        public List<Bid> bids() {
            // List.copyOf gives callers an unmodifiable copy, so they cannot change the live list.
            return List.copyOf(bids);
        }

        public Bid top() {
            return bids.isEmpty() ? null : bids.get(bids.size() - 1);
        }

        /**
         * Example: with a start price of 50 and no bids, the minimum is 50; after a bid of 80, the
         * next bid must be at least 81.
         */
        public long minimumBid() {
            return bids.isEmpty() ? startPrice : top().amount() + 1;
        }
    }

    /** Newest first. */
    public List<Auction> activeAuctions() {
        // auctions iterates oldest first, so reversing gives newest first. The result is a fresh
        // ArrayList that the caller may change.
        List<Auction> out = new ArrayList<>(auctions.values());
        Collections.reverse(out);
        return out;
    }

    public List<Auction> auctionsBy(UUID seller) {
        List<Auction> out = activeAuctions();
        // The filter works on that fresh copy, so the map is untouched and newest-first order is
        // kept.
        out.removeIf(a -> !a.seller.equals(seller));
        return out;
    }

    public Auction auction(UUID id) {
        return auctions.get(id);
    }

    /**
     * The auction always runs for AUCTION_MS from now, whatever expiryMs is set to.
     */
    public Auction startAuction(ServerPlayer seller, ItemStack item, long startPrice) {
        long now = System.currentTimeMillis();
        Auction a = new Auction(UUID.randomUUID(), seller.m_20148_(), seller.m_36316_().getName(),
                item.m_41777_(), startPrice, now, now + AUCTION_MS);
        auctions.put(a.id, a);
        m_77762_();
        return a;
    }

    /** Only the seller, and only while there have been no bids. */
    public ItemStack cancelAuction(UUID seller, UUID auctionId) {
        Auction a = auctions.get(auctionId);
        // Every refusal returns the same empty stack, whether the id is unknown, the caller is not
        // the seller, or there are bids, so callers cannot tell these cases apart.
        if (a == null || !a.seller.equals(seller) || !a.bids.isEmpty()) {
            return ItemStack.f_41583_;
        }
        auctions.remove(auctionId);
        m_77762_();
        return a.item.m_41777_();
    }

    /**
     * GONE covers both a missing auction and one whose time is up but that has not been settled
     * yet.
     */
    public enum BidResult {OK, GONE, OWN, TOO_LOW, TOO_POOR}

    /**
     * A bid is a claim, not a payment — the bidder's balance is untouched until the auction is
     * won.
     */
    public BidResult bid(ServerPlayer bidder, UUID auctionId, long amount) {
        MinecraftServer server = bidder.f_8924_;
        Auction a = auctions.get(auctionId);
        // Checks the clock rather than whether the auction was settled, so bids are refused the
        // moment endsAt is reached.
        if (a == null || System.currentTimeMillis() >= a.endsAt) {
            return BidResult.GONE;
        }
        if (a.seller.equals(bidder.m_20148_())) {
            return BidResult.OWN;
        }
        if (amount < a.minimumBid()) {
            return BidResult.TOO_LOW;
        }
        // The balance is only compared, never held. The same money can therefore back bids on
        // several auctions, which is why settle checks each bidder's balance again.
        if (EcoBalances.get(server, bidder.m_20148_()) < amount) {
            return BidResult.TOO_POOR;
        }

        // Taken before the new bid is added so the previous top bidder can be told they were
        // outbid.
        Bid previous = a.top();
        long now = System.currentTimeMillis();
        if (a.bids.isEmpty()) {
            // Example: an auction starts at hour 0 with a 48-hour run. A first bid at hour 1 moves
            // the end to hour 13, while a first bid at hour 40 leaves it at hour 48. Later bids
            // never change endsAt.
            a.endsAt = Math.min(a.endsAt, now + FIRST_BID_LEFT_MS);
        }
        a.bids.add(new Bid(bidder.m_20148_(), bidder.m_36316_().getName(), amount, now));
        m_77762_();

        Component name = a.item.m_41786_();
        bidder.m_213846_(Component.m_237113_("You bid " + Money.format(amount) + " on ")
                .m_7220_(name)
                .m_130946_(". You pay only if you win, so keep the money in your balance.")
                .m_130940_(ChatFormatting.GREEN));
        // Players who raise their own top bid get no outbid message.
        if (previous != null && !previous.bidder().equals(bidder.m_20148_())) {
            ServerPlayer outbid = server.m_6846_().m_11259_(previous.bidder());
            if (outbid != null) {
                outbid.m_213846_(Component.m_237113_(bidder.m_36316_().getName() + " outbid you on ")
                        .m_7220_(name).m_130946_(" with " + Money.format(amount) + ".")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
        ServerPlayer seller = server.m_6846_().m_11259_(a.seller);
        if (seller != null) {
            seller.m_213846_(Component.m_237113_(bidder.m_36316_().getName() + " bid "
                    + Money.format(amount) + " on your auction of ").m_7220_(name).m_130946_(".")
                    .m_130940_(ChatFormatting.GREEN));
        }
        return BidResult.OK;
    }

    /**
     * Runs on every load of the auction house.
     *
     * If the top bidder can't pay, the item goes to the next-highest bidder who can, and if
     * nobody can, back to the seller's reclaim box.
     */
    private void settleAuctions(MinecraftServer server) {
        // Ended auctions are collected first and removed in a second loop, because removing
        // entries from auctions while iterating its values would throw
        // ConcurrentModificationException.
        long now = System.currentTimeMillis();
        List<Auction> ended = new ArrayList<>();
        for (Auction a : auctions.values()) {
            if (now >= a.endsAt) {
                ended.add(a);
            }
        }
        // Returns without m_77762_ when nothing ended, since get calls this on every access.
        if (ended.isEmpty()) {
            return;
        }
        for (Auction a : ended) {
            // Removed before settling, so an auction can be neither bid on nor settled again.
            auctions.remove(a.id);
            settle(server, a);
        }
        m_77762_();
    }

    private void settle(MinecraftServer server, Auction a) {
        Component name = a.item.m_41786_();
        List<Bid> order = new ArrayList<>(a.bids);
        // The comparator compares y with x, so bids run highest first. Example: A 100, B 120, A
        // 150 sorts to A 150, B 120, A 100.
        order.sort((x, y) -> Long.compare(y.amount(), x.amount()));
        Set<UUID> tried = new HashSet<>();
        // The first bidder who can still pay wins at their own bid, and the loop returns after
        // that single sale. Example: if A now has only 130, A 150 fails, A 100 is skipped by
        // tried, and B wins at 120.
        for (Bid b : order) {
            // Each bidder is tried once, at their highest bid.
            if (!tried.add(b.bidder())) {
                continue;
            }
            if (EcoBalances.get(server, b.bidder()) < b.amount()) {
                ServerPlayer broke = server.m_6846_().m_11259_(b.bidder());
                if (broke != null) {
                    broke.m_213846_(Component.m_237113_("You won the auction for ").m_7220_(name)
                            .m_130946_(" but no longer had " + Money.format(b.amount()) + ", so it went to the next bidder.")
                            .m_130940_(ChatFormatting.RED));
                }
                continue;
            }
            // Tax is taken from the winning amount. The bidder is debited the full amount, which
            // equals sellerGets plus perAdmin for each admin.
            Tax tax = taxFor(server, b.amount());
            EcoBalances.add(server, b.bidder(), -b.amount());
            long sellerGets = b.amount() - tax.total();
            EcoBalances.add(server, a.seller, sellerGets);
            for (UUID admin : tax.admins()) {
                EcoBalances.add(server, admin, tax.perAdmin());
            }
            ServerPlayer winner = server.m_6846_().m_11259_(b.bidder());
            if (winner != null) {
                winner.m_150109_().m_150079_(a.item.m_41777_());
                winner.m_213846_(Component.m_237113_("You won the auction for ").m_7220_(name)
                        .m_130946_("" + " at " + Money.format(b.amount()) + "!")
                        .m_130940_(ChatFormatting.GREEN));
            } else {
                // An offline winner finds the item in their reclaim box; the money has already
                // moved.
                reclaim.computeIfAbsent(b.bidder(), k -> new ArrayList<>()).add(a.item.m_41777_());
            }
            ServerPlayer seller = server.m_6846_().m_11259_(a.seller);
            if (seller != null) {
                seller.m_213846_(Component.m_237113_("Your auction of ").m_7220_(name)
                        .m_130946_(" sold to " + b.name() + " for " + Money.format(b.amount())
                                + (tax.total() > 0 ? " (you got " + Money.format(sellerGets) + " after tax)" : "") + ".")
                        .m_130940_(ChatFormatting.GREEN));
            }
            return;
        }
        // Nobody bid, or nobody had the money: it goes back to the seller's reclaim box.
        reclaim.computeIfAbsent(a.seller, k -> new ArrayList<>()).add(a.item.m_41777_());
        ServerPlayer seller = server.m_6846_().m_11259_(a.seller);
        if (seller != null) {
            seller.m_213846_(Component.m_237113_("Your auction of ").m_7220_(name)
                    .m_130946_(" ended without a sale. It's in /ah > Reclaim.")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    // === Sweep ===

    private void sweep() {
        // A listing counts as expired once now reaches expiresAt, including the exact millisecond.
        long now = System.currentTimeMillis();
        boolean changed = false;
        Iterator<Listing> it = listings.values().iterator();
        while (it.hasNext()) {
            Listing l = it.next();
            if (now >= l.expiresAt()) {
                reclaim.computeIfAbsent(l.seller(), k -> new ArrayList<>()).add(l.item());
                // Iterator.remove is the way to drop entries during this loop without a
                // ConcurrentModificationException.
                it.remove();
                changed = true;
            }
        }
        // Marks a change only when something expired, since this runs on every get.
        if (changed) {
            m_77762_();
        }
    }

    // === Queries ===

    /**
     * Newest first.
     */
    public List<Listing> active() {
        // Same newest-first reversal as activeAuctions, over a fresh list.
        List<Listing> out = new ArrayList<>(listings.values());
        Collections.reverse(out);
        return out;
    }

    public List<Listing> activeBy(UUID seller) {
        List<Listing> out = active();
        out.removeIf(l -> !l.seller().equals(seller));
        return out;
    }

    public Listing listing(UUID id) {
        return listings.get(id);
    }

    public List<ItemStack> reclaimOf(UUID player) {
        // Returns a copy, or an empty list for a player with no box. The positions match what
        // takeReclaim expects as long as the box does not change in between.
        return List.copyOf(reclaim.getOrDefault(player, List.of()));
    }

    public long expiryMs() {
        return expiryMs;
    }

    public int taxBp() {
        return taxBp;
    }

    // === Mutations ===

    public Listing list(ServerPlayer seller, ItemStack item, long price) {
        long now = System.currentTimeMillis();
        Listing l = new Listing(UUID.randomUUID(), seller.m_20148_(), seller.m_36316_().getName(),
                item.m_41777_(), price, now, now + expiryMs);
        listings.put(l.id(), l);
        m_77762_();
        return l;
    }

    /** @return the stack to hand back, or EMPTY if it wasn't the seller's to take */
    public ItemStack cancel(UUID seller, UUID listingId) {
        Listing l = listings.get(listingId);
        // Unlike cancelAuction, this works after partial buys and returns only the part still
        // listed.
        if (l == null || !l.seller().equals(seller)) {
            return ItemStack.f_41583_;
        }
        listings.remove(listingId);
        m_77762_();
        return l.item().m_41777_();
    }

    public void addReclaim(UUID player, ItemStack stack) {
        // Empty stacks are ignored so boxes never hold empty entries, matching what load keeps.
        if (stack.m_41619_()) {
            return;
        }
        reclaim.computeIfAbsent(player, k -> new ArrayList<>()).add(stack.m_41777_());
        m_77762_();
    }

    /** @return the taken stack, or EMPTY */
    public ItemStack takeReclaim(UUID player, int index) {
        List<ItemStack> box = reclaim.get(player);
        // An index that is stale or out of range returns the empty stack instead of throwing.
        if (box == null || index < 0 || index >= box.size()) {
            return ItemStack.f_41583_;
        }
        ItemStack s = box.remove(index);
        // Removing the emptied box keeps reclaim free of empty lists, so no empty keys are saved.
        if (box.isEmpty()) {
            reclaim.remove(player);
        }
        m_77762_();
        return s;
    }

    public void setExpiryMs(long ms) {
        this.expiryMs = ms;
        m_77762_();
    }

    public void setTaxBp(int bp) {
        this.taxBp = bp;
        m_77762_();
    }

    // === Tax ===

    /** @param total what is actually removed from the sale (0 when there are no admins). */
    public record Tax(long total, long perAdmin, Set<UUID> admins) {
    }

    public Tax taxFor(MinecraftServer server, long price) {
        Set<UUID> admins = EcoAdmins.all(server);
        // Integer division truncates. Example: price 1000 with taxBp 200 gives 1000 × 200 / 10000
        // = 20.
        long raw = price * taxBp / 10000;
        if (admins.isEmpty() || raw <= 0) {
            return new Tax(0, 0, Set.of());
        }
        long share = raw / admins.size();
        // Example: price 100 with taxBp 200 gives raw 2; with three admins the share is 0, so no
        // tax is taken.
        if (share <= 0) {
            // Too small for each admin to get at least one coin: collect nothing.
            return new Tax(0, 0, Set.of());
        }
        // The remainder is never collected. With raw 20 and three admins, each gets 6, total is
        // 18, and the seller keeps the other 2.
        return new Tax(share * admins.size(), share, admins);
    }

    // === Buying ===

    public enum BuyResult {OK, GONE, OWN, TOO_POOR, CHANGED, CANT_SPLIT}

    /** What qty of a listing costs, proportionally, rounded up; the whole stack costs the full
     *  price. */
    public static long costFor(Listing l, int qty) {
        // Buying the whole remaining stack costs the full remaining price, so the last buyer
        // absorbs any rounding from earlier partial buys.
        int count = l.item().m_41613_();
        if (qty >= count) {
            return l.price();
        }
        // Ceiling division. Example: price 100 for 64 items, buying 10, gives (1000 + 63) / 64 =
        // 16, which leaves 54 items listed at 84.
        return (l.price() * qty + count - 1L) / count;
    }

    /** Cheapest possible partial buy still costs the whole purse. */
    public static boolean cantSplit(Listing l, int qty) {
        // True when a partial buy would cost the whole remaining price and leave the rest listed
        // for nothing. Example: price 1 for 10 items, buying 1, costs (1 + 9) / 10 = 1, and 1 − 1
        // = 0.
        return qty < l.item().m_41613_() && l.price() - costFor(l, qty) <= 0;
    }

    public BuyResult buy(ServerPlayer buyer, UUID listingId) {
        Listing l = listings.get(listingId);
        // A missing listing passes qty 0, but the other overload reads the listing again and
        // returns GONE before it checks qty.
        return buy(buyer, listingId, l == null ? 0 : l.item().m_41613_());
    }

    /** Returns CHANGED when qty no longer fits the listing's current count. */
    public BuyResult buy(ServerPlayer buyer, UUID listingId, int qty) {
        MinecraftServer server = buyer.f_8924_;
        Listing l = listings.get(listingId);
        if (l == null) {
            return BuyResult.GONE;
        }
        if (l.seller().equals(buyer.m_20148_())) {
            return BuyResult.OWN;
        }
        int count = l.item().m_41613_();
        // Example: a buyer chose 10 but another purchase left only 5 listed, so the request no
        // longer fits and CHANGED is returned.
        if (qty < 1 || qty > count) {
            return BuyResult.CHANGED;
        }
        if (cantSplit(l, qty)) {
            return BuyResult.CANT_SPLIT;
        }
        long cost = costFor(l, qty);
        if (EcoBalances.get(server, buyer.m_20148_()) < cost) {
            return BuyResult.TOO_POOR;
        }

        ItemStack bought = l.item().m_255036_(qty);
        if (qty >= count) {
            listings.remove(listingId);
        } else {
            // The rest stays listed at the remaining price.
            listings.put(listingId, new Listing(l.id(), l.seller(), l.sellerName(), l.item().m_255036_(count - qty),
                    l.price() - cost, l.listedAt(), l.expiresAt()));
        }
        m_77762_();

        // Each partial buy is taxed on its own cost, so rounding can differ from taxing the whole
        // price at once.
        Tax tax = taxFor(server, cost);
        // The value EcoBalances.add returns is shown to the buyer as their remaining balance.
        long buyerLeft = EcoBalances.add(server, buyer.m_20148_(), -cost);
        long sellerGets = cost - tax.total();
        EcoBalances.add(server, l.seller(), sellerGets);
        for (UUID admin : tax.admins()) {
            EcoBalances.add(server, admin, tax.perAdmin());
        }
        buyer.m_150109_().m_150079_(bought);

        // The name is read from the listed stack, since bought is a separate stack.
        Component name = l.item().m_41786_();
        buyer.m_213846_(Component.m_237113_("Bought " + qty + "x ").m_7220_(name)
                .m_130946_("" + " for " + Money.format(cost) + ". Balance: " + Money.format(buyerLeft))
                .m_130940_(ChatFormatting.GREEN));
        ServerPlayer seller = server.m_6846_().m_11259_(l.seller());
        if (seller != null) {
            seller.m_213846_(Component.m_237113_(buyer.m_36316_().getName() + " bought "
                    + qty + "x ").m_7220_(name)
                    .m_130946_("" + " from you for " + Money.format(cost)
                            + (tax.total() > 0 ? " (you got " + Money.format(sellerGets) + " after tax)" : "")
                            + (qty < count ? ". " + (count - qty) + " still listed" : "") + ".")
                    .m_130940_(ChatFormatting.GREEN));
        }
        return BuyResult.OK;
    }

    // === Events ===

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances pass; the pattern binds player for the rest of the method.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ServerEcoState.isEnabled(player.f_8924_)) {
            return;
        }
        // get sweeps and settles first, so items that expired or auctions that ended while the
        // player was away are already counted.
        int n = get(player.f_8924_).reclaimOf(player.m_20148_()).size();
        if (n > 0) {
            player.m_213846_(Component.m_237113_(
                    "You have " + n + " auction item(s) waiting. Open /ah > Reclaim.")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    // === NBT ===

    // List element type 10 is the compound tag.
    private static AuctionHouse load(CompoundTag tag) {
        AuctionHouse ah = new AuctionHouse();
        // Missing keys keep the defaults set by the constructor's field initialisers.
        if (tag.m_128441_("ExpiryMs")) {
            ah.expiryMs = tag.m_128454_("ExpiryMs");
        }
        if (tag.m_128441_("TaxBp")) {
            ah.taxBp = tag.m_128451_("TaxBp");
        }
        for (Tag t : tag.m_128437_("Listings", 10)) {
            CompoundTag c = (CompoundTag) t;
            ItemStack item = ItemStack.m_41712_(c.m_128469_("Item"));
            // Entries whose item reads back empty are dropped along with their price and ids.
            if (item.m_41619_()) {
                continue;
            }
            Listing l = new Listing(c.m_128342_("Id"), c.m_128342_("Seller"), c.m_128461_("SellerName"),
                    item, c.m_128454_("Price"), c.m_128454_("ListedAt"), c.m_128454_("ExpiresAt"));
            ah.listings.put(l.id(), l);
        }
        for (Tag t : tag.m_128437_("Auctions", 10)) {
            CompoundTag c = (CompoundTag) t;
            ItemStack item = ItemStack.m_41712_(c.m_128469_("Item"));
            if (item.m_41619_()) {
                continue;
            }
            Auction a = new Auction(c.m_128342_("Id"), c.m_128342_("Seller"), c.m_128461_("SellerName"),
                    item, c.m_128454_("StartPrice"), c.m_128454_("ListedAt"), c.m_128454_("EndsAt"));
            // Bids are restored in saved order, so top keeps returning the last, highest bid.
            for (Tag bt : c.m_128437_("Bids", 10)) {
                CompoundTag b = (CompoundTag) bt;
                a.bids.add(new Bid(b.m_128342_("Bidder"), b.m_128461_("Name"), b.m_128454_("Amount"), b.m_128454_("At")));
            }
            ah.auctions.put(a.id, a);
        }
        CompoundTag rec = tag.m_128469_("Reclaim");
        for (String key : rec.m_128431_()) {
            List<ItemStack> box = new ArrayList<>();
            for (Tag t : rec.m_128437_(key, 10)) {
                ItemStack s = ItemStack.m_41712_((CompoundTag) t);
                if (!s.m_41619_()) {
                    box.add(s);
                }
            }
            // The try covers UUID.fromString, so a key that does not parse as a UUID loses its box
            // without stopping the load.
            try {
                if (!box.isEmpty()) {
                    ah.reclaim.put(UUID.fromString(key), box);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ah;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Every key written here must match the name load reads, or that value falls back to its
        // default on the next load.
        tag.m_128356_("ExpiryMs", expiryMs);
        tag.m_128405_("TaxBp", taxBp);
        ListTag list = new ListTag();
        for (Listing l : listings.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", l.id());
            c.m_128362_("Seller", l.seller());
            c.m_128359_("SellerName", l.sellerName());
            c.m_128365_("Item", l.item().m_41739_(new CompoundTag()));
            c.m_128356_("Price", l.price());
            c.m_128356_("ListedAt", l.listedAt());
            c.m_128356_("ExpiresAt", l.expiresAt());
            list.add(c);
        }
        tag.m_128365_("Listings", list);
        ListTag auctionList = new ListTag();
        for (Auction a : auctions.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", a.id);
            c.m_128362_("Seller", a.seller);
            c.m_128359_("SellerName", a.sellerName);
            c.m_128365_("Item", a.item.m_41739_(new CompoundTag()));
            c.m_128356_("StartPrice", a.startPrice);
            c.m_128356_("ListedAt", a.listedAt);
            c.m_128356_("EndsAt", a.endsAt);
            ListTag bids = new ListTag();
            for (Bid b : a.bids) {
                CompoundTag bc = new CompoundTag();
                bc.m_128362_("Bidder", b.bidder());
                bc.m_128359_("Name", b.name());
                bc.m_128356_("Amount", b.amount());
                bc.m_128356_("At", b.at());
                bids.add(bc);
            }
            c.m_128365_("Bids", bids);
            auctionList.add(c);
        }
        tag.m_128365_("Auctions", auctionList);
        CompoundTag rec = new CompoundTag();
        reclaim.forEach((id, box) -> {
            ListTag items = new ListTag();
            for (ItemStack s : box) {
                items.add(s.m_41739_(new CompoundTag()));
            }
            // Keys are written with UUID.toString, the form that UUID.fromString in load reads
            // back.
            rec.m_128365_(id.toString(), items);
        });
        tag.m_128365_("Reclaim", rec);
        return tag;
    }
}
