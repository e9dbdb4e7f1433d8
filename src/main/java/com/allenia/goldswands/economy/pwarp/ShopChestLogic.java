/*
 * Runs shop containers from setup to trade. An owner's shift-click goes through configure, which
 * either toggles a free entry or asks for a price in chat and ends in applyPrice, which stores an
 * entry in ShopChests and places or reuses a wall sign. Customers reach openTrade, whose buttons
 * call buy or sell against the entry as it stands at click time and then reopen the menu so its
 * figures refresh. Stock and room are always read from the container's slots when needed, and
 * every change ends in updateSign, which keeps a static per-sign snapshot so a sign is only
 * rewritten when its printed text differs.
 */
package com.allenia.goldswands.economy.pwarp;

import com.allenia.goldswands.economy.ChestGui;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.ServerEcoState;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * The live rules of trade and the automatic sign. The owner shift-clicks a shop
 * container holding one sample item to make it a <b>Selling</b> chest; the sign
 * reads <i>Selling item / price</i> and shows the stock (<i>Sold out</i> when
 * empty). A <b>Buying</b> chest's sign reads <i>Buying item / price</i> and shows
 * the room left, going <i>Sold out</i> when it is full or the owner can't pay.
 * Shift-clicking the same item again lets the owner change the price or flip
 * sell/buy; shift-clicking empty-handed toggles a free chest. Any trade updates
 * the sign.
 */
public final class ShopChestLogic {

    /** Last printed sign text per sign, so retexturing only happens on change. */
    private static final Map<BlockPos, String> LAST_SIGN = new HashMap<>();

    private ShopChestLogic() {
    }

    /** The single canonical position of a container — a large chest keys to
     *  the half with the lower packed position, so one chest is one entry.
     *
     *  @param level   the level.
     *  @param pos     any position of the container.
     *  @return        the canonical container position.
     */
    static BlockPos primary(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Only a chest whose type property is present and not SINGLE counts as half of a pair; any
        // other container is its own key.
        if (state.m_60734_() instanceof ChestBlock && state.m_61138_(ChestBlock.f_51479_)
                && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            // The other half is found by stepping from this position in the direction derived from
            // the chest's state.
            BlockPos other = pos.m_121945_(ChestBlock.m_51584_(state));
            // Taking the smaller key means both halves resolve to the same position, so clicking
            // either half finds the same entry.
            return pos.m_121878_() < other.m_121878_() ? pos : other;
        }
        return pos;
    }

    /** The container at a (primary) position, single or double.
     *
     *  @param level   the level.
     *  @param pos     the container position.
     *  @return        its real <code>Container</code> view, or null.
     */
    static Container container(ServerLevel level, BlockPos pos) {
        // A null result flows on: stock and space report 0, and buy and sell return without doing
        // anything.
        return HopperBlockEntity.m_59390_(level, pos);
    }

    /**
     * The shop owner shift-clicked their container. Holding an item starts
     * selling it (or, if the chest already trades that item, offers to change
     * the price or switch between selling and buying). Holding nothing toggles
     * free/locked instead.
     *
     * @param owner   the owner of the shop.
     * @param level   the server level.
     * @param clicked the container they clicked.
     * @param face    the face they clicked.
     * @param shop    their shop.
     */
    static void configure(ServerPlayer owner, ServerLevel level, BlockPos clicked, Direction face,
                          ShopClaims.Shop shop) {
        ShopChests chests = ShopChests.get(owner.f_8924_);
        // Entries are keyed by the primary position, while sign placement further on still works
        // from the clicked half and face.
        BlockPos key = primary(level, clicked);
        ShopChests.Entry entry = chests.at(key);
        ItemStack held = owner.m_21205_();
        // With an empty hand, a FREE entry is removed outright (locked again), and anything else,
        // including a selling or buying chest, becomes FREE.
        if (held.m_41619_()) {
            if (entry != null && entry.mode == ShopChests.Mode.FREE) {
                chests.remove(key);
                ShopFlow.ok(owner, "This container is locked again (only you can open it).");
            } else {
                // A trading chest turned free loses its sign, because updateSign never prints for
                // FREE entries and the sign would otherwise go stale.
                if (entry != null) {
                    removeSign(level, entry);
                }
                // The new FREE entry keeps the defaults: empty item, amount 0, price 0 and no
                // sign.
                ShopChests.Entry e = new ShopChests.Entry();
                e.pos = key;
                e.shop = shop.id;
                e.mode = ShopChests.Mode.FREE;
                chests.put(e);
                ShopFlow.ok(owner, "This is now a free chest: anyone can open it to take or give.");
            }
        } else {
            // The template is taken from the held stack with a count of 1, so stored samples
            // always hold one item.
            ItemStack template = held.m_255036_(1);
            // A FREE entry never passes the mode test, so holding an item over a free chest goes
            // straight to a new selling setup.
            if (entry != null && ItemStack.m_150942_(entry.item, template)
                    && (entry.mode == ShopChests.Mode.SELL || entry.mode == ShopChests.Mode.BUY)) {
                // Already trading this exact item: change its price, or swap to
                // the opposite (sell ↔ buy).
                boolean selling = entry.mode == ShopChests.Mode.SELL;
                // other is the keyword that flips the mode; for a selling chest, typing "buy"
                // leads to askPrice for a buying price.
                String other = selling ? "buy" : "sell";
                String what = (selling ? "Selling " : "Buying ") + template.m_41786_().getString()
                        + " for " + Money.format(entry.price) + " each. Type a new price to change it,"
                        + " or \"" + other + "\" to switch to " + (selling ? "buying" : "selling") + ".";
                ChatPrompts.ask(owner, Component.m_237113_(what).m_130940_(ChatFormatting.GOLD), text -> {
                    // The lower-cased text is only used for the keyword tests; applyPrice receives
                    // the raw text and does its own cleanup.
                    String t = text.trim().toLowerCase(Locale.ROOT);
                    if (t.equals(other)) {
                        askPrice(owner, level, clicked, face, shop, chests, key, template,
                                selling ? ShopChests.Mode.BUY : ShopChests.Mode.SELL);
                    } else if (t.equals(selling ? "sell" : "buy")) {
                        ShopFlow.ok(owner, "It's already " + (selling ? "selling" : "buying") + "; nothing changed.");
                    } else {
                        // Any other reply is taken as a new price for the current mode; a
                        // non-number fails inside applyPrice with a retry hint.
                        applyPrice(owner, level, clicked, face, shop, chests, key, template, entry.mode, text);
                    }
                }, () -> {
                });
            } else {
                // A new item, or a chest with no trade, always starts as SELL; switching to buying
                // takes a second shift-click with the same item.
                askPrice(owner, level, clicked, face, shop, chests, key, template, ShopChests.Mode.SELL);
            }
        }
    }

    /** Ask in chat for the per-item price, then configure the container. */
    private static void askPrice(ServerPlayer owner, ServerLevel level, BlockPos clicked, Direction face,
                                 ShopClaims.Shop shop, ShopChests chests, BlockPos key, ItemStack template,
                                 ShopChests.Mode chosen) {
        String what = chosen == ShopChests.Mode.SELL
                ? "Selling " + template.m_41786_().getString() + ". Type the price per item in chat, e.g. \"5\" sells each for $5."
                : "Buying " + template.m_41786_().getString() + ". Type the price per item in chat, e.g. \"5\" pays $5 for each one.";
        // The reply arrives later, which is why applyPrice checks again that the container exists
        // and rereads the stored entry.
        ChatPrompts.ask(owner, Component.m_237113_(what).m_130940_(ChatFormatting.GOLD),
                text -> applyPrice(owner, level, clicked, face, shop, chests, key, template, chosen, text), () -> {
                });
    }

    /** Parse the typed price and configure the chest as selling or buying. */
    private static void applyPrice(ServerPlayer owner, ServerLevel level, BlockPos clicked, Direction face,
                                   ShopClaims.Shop shop, ShopChests chests, BlockPos key, ItemStack template,
                                   ShopChests.Mode chosen, String text) {
        // Every setup made here trades one item per unit, so the price typed is the per-item
        // price.
        int amount = 1;
        long price;
        try {
            // Dollar signs and commas are stripped first, so "$1,250" parses as 1250; any parse
            // failure lands in the catch below.
            price = Money.fromDollars(Double.parseDouble(text.replace("$", "").replace(",", "").trim()));
        } catch (Exception ex) {
            ShopFlow.fail(owner, "Type just the price per item, like \"5\". Shift-click the container to try again.");
            return;
        }
        // Refusing zero and negatives keeps entries made here from having a zero price, which buy
        // and sell divide the balances by.
        if (price <= 0L) {
            ShopFlow.fail(owner, "The price must be at least $0.01. Shift-click to try again.");
            return;
        }
        // The check uses the clicked half and catches the container having been broken while the
        // owner was typing.
        if (!(level.m_7702_(clicked) instanceof Container)) {
            ShopFlow.fail(owner, "That container is gone.");
            return;
        }
        // The entry is read again here rather than taken from configure, since it may have changed
        // while the prompt was open.
        ShopChests.Entry old = chests.at(key);
        ShopChests.Entry e = new ShopChests.Entry();
        e.pos = key;
        e.shop = shop.id;
        e.mode = chosen;
        e.item = template;
        e.amount = amount;
        e.price = price;
        // Reuse a still-present sign, otherwise place a fresh one beside the chest.
        e.sign = old != null ? old.sign : null;
        // A sign broken by hand leaves a stale stored position, which the block-entity test
        // catches so a new sign is placed.
        if (e.sign == null || !(level.m_7702_(e.sign) instanceof SignBlockEntity)) {
            e.sign = placeSign(level, clicked, face, shop);
            LAST_SIGN.remove(e.sign);
        }
        // put replaces any earlier entry at key; updateSign then prints the first text onto the
        // sign.
        chests.put(e);
        updateSign(level, e);
        ShopFlow.ok(owner, (chosen == ShopChests.Mode.SELL ? "Now selling " : "Now buying ") + template.m_41786_().getString()
                + " for " + Money.format(price) + " each." + (e.sign == null ? " (No room for a sign next to it.)" : ""));
    }

    /** Put a fresh wall sign on the first free side of the chest that lies inside
     *  the shop, trying the clicked face first, then the chest's facing, then
     *  every horizontal side.
     *
     *  @param level   the level.
     *  @param chest   the chest's position.
     *  @param face    the face the owner clicked.
     *  @param region  the shop the sign must stay inside.
     *  @return        the sign's position, or null when there's no room.
     */
    private static BlockPos placeSign(ServerLevel level, BlockPos chest, Direction face, ShopClaims.Shop region) {
        // A LinkedHashSet keeps insertion order and drops repeats, so the preferred sides come
        // first and no side is tried twice.
        LinkedHashSet<Direction> order = new LinkedHashSet<>();
        if (face != null && face.m_122434_().m_122479_()) {
            order.add(face);
        }
        BlockState cs = level.m_8055_(chest);
        if (cs.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            order.add(cs.m_61143_(HorizontalDirectionalBlock.f_54117_));
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            order.add(d);
        }
        for (Direction d : order) {
            // The sign is placed on the neighbouring block in direction d, with its facing
            // property set to that same d.
            BlockPos at = chest.m_121945_(d);
            // A side is used only when it is free and inside the shop, so a free spot outside the
            // shop's area is passed over.
            if (level.m_8055_(at).m_60795_() && region.contains(at)) {
                level.m_7731_(at, Blocks.f_50158_.m_49966_()
                        .m_61124_(WallSignBlock.f_58064_, d), 3);
                if (level.m_7702_(at) instanceof SignBlockEntity sign) {
                    sign.m_277031_(true);
                }
                return at;
            }
        }
        // With every side blocked, the entry is still saved without a sign and applyPrice tells
        // the owner there was no room.
        return null;
    }

    /** Break an entry's sign if it still exists.
     *
     *  @param level the level.
     *  @param e     the entry whose sign goes.
     */
    static void removeSign(ServerLevel level, ShopChests.Entry e) {
        // The block is only destroyed when a sign entity still stands there, so a position now
        // holding some other block is left alone.
        if (e.sign != null && level.m_7702_(e.sign) instanceof SignBlockEntity) {
            level.m_7471_(e.sign, false);
        }
        // The snapshot is dropped even if the block is already gone, so a future sign at that
        // position is not skipped as unchanged.
        if (e.sign != null) {
            LAST_SIGN.remove(e.sign);
        }
        e.sign = null;
    }

    /** Reprint an entry's sign from its live state (no-op for free chests or
     *  unloaded signs).
     *
     *  @param level the level.
     *  @param e     the entry to show.
     */
    static void updateSign(ServerLevel level, ShopChests.Entry e) {
        // FREE entries, signless entries and sign positions that fail the loaded check return
        // early without touching anything.
        if (e.sign == null || e.mode == ShopChests.Mode.FREE || !level.m_46749_(e.sign)) {
            return;
        }
        if (!(level.m_7702_(e.sign) instanceof SignBlockEntity sign)) {
            return;
        }
        // "Sold out" takes precedence; otherwise stock or room is shown in trade units, e.g. 130
        // matching items with amount 1 shows "Stock: 130".
        String status = soldOut(level, e) ? "Sold out"
                : e.mode == ShopChests.Mode.SELL ? "Stock: " + (stock(level, e) / e.amount)
                : "Room: " + (space(level, e) / e.amount);
        String head = e.mode == ShopChests.Mode.SELL ? "[Selling]" : "[Buying]";
        String item = e.item.m_41786_().getString();
        String price = Money.format(e.price) + " each";
        // Change-detection snapshot: only rewrite the sign when something printed
        // has actually changed.
        String key = head + item + price + status;
        // An unchanged key means every printed line is the same, so the sign write and block
        // update are skipped.
        if (key.equals(LAST_SIGN.get(e.sign))) {
            return;
        }
        LAST_SIGN.put(e.sign, key);
        // "Selling" in dark green, "Buying" in dark blue (line 0).
        SignText text = new SignText()
                .m_276913_(0, Component.m_237113_(head).m_130940_(e.mode == ShopChests.Mode.SELL
                        ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_BLUE))
                .m_276913_(1, Component.m_237113_(item))
                .m_276913_(2, Component.m_237113_(price))
                .m_276913_(3, Component.m_237113_(status).m_130940_(
                        status.equals("Sold out") ? ChatFormatting.RED : ChatFormatting.BLACK));
        // The sign entity gets the new text and is marked changed; the block update passes the
        // same state as old and new since only the text changed.
        sign.m_276956_(text, true);
        sign.m_277031_(true);
        sign.m_6596_();
        BlockState st = level.m_8055_(e.sign);
        level.m_7260_(e.sign, st, st, 3);
    }

    /** Items of the sample type currently in a container's storage.
     *
     *  @param level the level.
     *  @param e     the entry.
     *  @return      the item count.
     */
    static int stock(ServerLevel level, ShopChests.Entry e) {
        // Every slot is summed, partial stacks included, using the same stack comparison as
        // configure, so the count matches the stored sample.
        Container c = container(level, e.pos);
        if (c == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) {
            ItemStack s = c.m_8020_(i);
            if (ItemStack.m_150942_(s, e.item)) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    /** Item slots' room for the sample type in a container.
     *
     *  @param level the level.
     *  @param e     the entry.
     *  @return      how many more items of the type physically fit (0 if gone).
     */
    static int space(ServerLevel level, ShopChests.Entry e) {
        Container c = container(level, e.pos);
        if (c == null) {
            return 0;
        }
        // Each slot's cap is the lower of the item's stack limit and the container's limit; e.g.
        // an item limited to 16 in a container allowing 64 gives 16.
        int max = Math.min(e.item.m_41741_(), c.m_6893_());
        int n = 0;
        // Example: 27 slots with 3 empty and one matching stack of 10 at cap 16 gives 3*16 + 6 =
        // 54; slots holding other items add nothing.
        for (int i = 0; i < c.m_6643_(); i++) {
            ItemStack s = c.m_8020_(i);
            if (s.m_41619_()) {
                n += max;
            } else if (ItemStack.m_150942_(s, e.item)) {
                // Math.max keeps a stack already above the cap from subtracting room.
                n += Math.max(0, max - s.m_41613_());
            }
        }
        return n;
    }

    /** Whether a trade can't currently happen at all. */
    static boolean soldOut(ServerLevel level, ShopChests.Entry e) {
        if (e.mode == ShopChests.Mode.SELL) {
            // A selling chest is sold out when it holds fewer items than one trade unit.
            return stock(level, e) < e.amount;
        }
        // A missing shop counts as a zero balance, so its buying chest always shows sold out.
        ShopClaims.Shop shop = ShopClaims.get(level.m_7654_()).byId(e.shop);
        long ownerBal = shop == null ? 0L : EcoBalances.get(level.m_7654_(), shop.owner);
        // A buying chest is sold out when it lacks room for one unit or the owner cannot pay for
        // one.
        return space(level, e) < e.amount || ownerBal < e.price;
    }

    /** Items of a template in an inventory. */
    private static int countIn(Inventory inv, ItemStack template) {
        int n = 0;
        // Only the main slots of the inventory are counted.
        for (ItemStack s : inv.f_35974_) {
            if (ItemStack.m_150942_(s, template)) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    /** Room for a template across an inventory's main slots. */
    private static int roomFor(Inventory inv, ItemStack template) {
        int n = 0;
        for (ItemStack s : inv.f_35974_) {
            // Unlike space, there is no container cap: empty slots count the template's stack
            // limit and partial stacks their own.
            if (s.m_41619_()) {
                n += template.m_41741_();
            } else if (ItemStack.m_150942_(s, template)) {
                n += Math.max(0, s.m_41741_() - s.m_41613_());
            }
        }
        return n;
    }

    /** The customer's trade menu (not the chest): buy/sell some, a stack, or all. */
    static void openTrade(ServerPlayer customer, ServerLevel level, ShopChests.Entry e) {
        // Nothing opens while the economy is off, so no trade can be attempted.
        if (!ServerEcoState.isEnabled(customer.f_8924_)) {
            ShopFlow.fail(customer, "The server economy is off.");
            return;
        }
        ShopClaims.Shop shop = ShopClaims.get(customer.f_8924_).byId(e.shop);
        // An entry whose shop no longer exists is ignored without a message.
        if (shop == null) {
            return;
        }
        boolean selling = e.mode == ShopChests.Mode.SELL;
        // The sign is refreshed on opening so a stale display catches up before the customer sees
        // the figures.
        updateSign(level, e);
        String title = (selling ? "Buy from " : "Sell to ") + shop.name;
        // The title is cut to 32 characters before the menu opens.
        ChestGui.open(customer, Component.m_237113_(title.length() > 32 ? title.substring(0, 32) : title), 3, gui -> {
            ItemStack shown = e.item.m_255036_(1);
            ChestGui.addLore(shown, Component.m_237119_(),
                    ChestGui.line((selling ? "Price: " : "Pays: ") + Money.format(e.price) + " each", ChatFormatting.GOLD),
                    selling ? ChestGui.line("In stock: " + (stock(level, e) / e.amount), ChatFormatting.GRAY)
                            : ChestGui.line("Room for: " + (space(level, e) / e.amount), ChatFormatting.GRAY),
                    soldOut(level, e) ? ChestGui.line("Sold out", ChatFormatting.RED)
                            : ChestGui.line("Your balance: " + Money.format(EcoBalances.get(customer.f_8924_, customer.m_20148_())), ChatFormatting.GRAY));
            gui.set(4, shown);
            // counts and slots are parallel arrays: 1 at slot 10, 16 at 12, 64 at 14, and
            // Integer.MAX_VALUE at 16 meaning as many as possible.
            int[] counts = {1, 16, 64, Integer.MAX_VALUE};
            int[] slots = {10, 12, 14, 16};
            for (int i = 0; i < 4; i++) {
                int c = counts[i];
                String label = c == Integer.MAX_VALUE ? (selling ? "Buy max" : "Sell max") : (selling ? "Buy " : "Sell ") + c;
                // Fixed counts show price times count, e.g. $5 each with count 16 shows $80 for
                // 16; the max button skips this multiplication.
                String cost = c == Integer.MAX_VALUE ? "as many as possible" : Money.format(e.price * c) + " for " + ((long) e.amount * c);
                gui.set(slots[i], ChestGui.button(selling ? Items.f_42181_ : Items.f_42179_,
                        ChestGui.line(label, selling ? ChatFormatting.GREEN : ChatFormatting.AQUA),
                        ChestGui.line(cost, ChatFormatting.GRAY)));
            }
            gui.set(22, ChestGui.button(Items.f_42127_, ChestGui.line("Close", ChatFormatting.RED)));
            gui.fillEmpty(ChestGui.filler());
            gui.onClick((pl, slot, type, button) -> {
                // Only a plain PICKUP click acts; other click types do nothing.
                if (type != ClickType.PICKUP) {
                    return;
                }
                if (slot == 22) {
                    pl.m_6915_();
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    if (slot == slots[i]) {
                        // The entry is fetched again at click time; if it was removed or changed
                        // mode since the menu opened, the menu closes rather than trade on old
                        // settings.
                        ShopChests.Entry live = ShopChests.get(pl.f_8924_).at(e.pos);
                        if (live == null || live.mode != e.mode) {
                            pl.m_6915_();
                            return;
                        }
                        if (selling) {
                            buy(pl, level, live, counts[i]);
                        } else {
                            sell(pl, level, live, counts[i]);
                        }
                        // After the trade the menu is reopened through ChestGui.later, so stock,
                        // room and balance are recomputed.
                        ChestGui.later(pl, () -> openTrade(pl, level, live));
                        return;
                    }
                }
            });
        });
    }

    /** Buy from a selling shop: move units chest->player, debit buyer, credit owner. */
    private static void buy(ServerPlayer p, ServerLevel level, ShopChests.Entry e, int want) {
        ShopClaims.Shop shop = ShopClaims.get(p.f_8924_).byId(e.shop);
        Container c = container(level, e.pos);
        if (shop == null || c == null) {
            return;
        }
        // n is the number of units: the lowest of the requested count, units in stock, units the
        // buyer can afford and units that fit in their inventory.
        long n = want;
        // Example: want 64, stock 30, balance $100 at $5 each gives 20 affordable, so with ample
        // inventory room n is 20; long arithmetic keeps the Integer.MAX_VALUE request from
        // overflowing.
        n = Math.min(n, stock(level, e) / e.amount);
        n = Math.min(n, EcoBalances.get(p.f_8924_, p.m_20148_()) / e.price);
        n = Math.min(n, roomFor(p.m_150109_(), e.item) / e.amount);
        if (n <= 0L) {
            // The message names the first limit found in order: stock, then balance, then
            // inventory room.
            ShopFlow.fail(p, stock(level, e) < e.amount ? "Sold out." : EcoBalances.get(p.f_8924_, p.m_20148_()) < e.price ? "You can't afford that." : "Your inventory is full.");
            return;
        }
        int items = (int) (n * e.amount);
        int left = items;
        // Matching slots are emptied in slot order, across partial stacks, and each removed part
        // is added to the buyer's inventory.
        for (int i = 0; i < c.m_6643_() && left > 0; i++) {
            ItemStack s = c.m_8020_(i);
            if (ItemStack.m_150942_(s, e.item)) {
                int take = Math.min(left, s.m_41613_());
                p.m_150109_().m_150079_(c.m_7407_(i, take));
                left -= take;
            }
        }
        // The container is marked changed once after all moves.
        c.m_6596_();
        // Money moves only after the items: the buyer is debited and the owner credited by the
        // same cost.
        long cost = n * e.price;
        EcoBalances.add(p.f_8924_, p.m_20148_(), -cost);
        EcoBalances.add(p.f_8924_, shop.owner, cost);
        ShopFlow.ok(p, "Bought " + items + "x " + e.item.m_41786_().getString() + " for " + Money.format(cost) + ".");
        notifyOwner(p, shop, "bought " + items + "x " + e.item.m_41786_().getString() + " for " + Money.format(cost));
        updateSign(level, e);
    }

    /** Sell into a buying shop: move units player->chest, credit seller from owner. */
    private static void sell(ServerPlayer p, ServerLevel level, ShopChests.Entry e, int want) {
        ShopClaims.Shop shop = ShopClaims.get(p.f_8924_).byId(e.shop);
        Container c = container(level, e.pos);
        if (shop == null || c == null) {
            return;
        }
        // For selling, n is limited by the seller's items, the chest's room and the owner's
        // balance, each in whole units.
        long n = want;
        n = Math.min(n, countIn(p.m_150109_(), e.item) / e.amount);
        n = Math.min(n, space(level, e) / e.amount);
        n = Math.min(n, EcoBalances.get(p.f_8924_, shop.owner) / e.price);
        if (n <= 0L) {
            // Only a lack of the item is named; any other limit is reported as the shop being full
            // or unable to pay.
            ShopFlow.fail(p, countIn(p.m_150109_(), e.item) < e.amount ? "You don't have enough of that item."
                    : "Sold out (the shop is full or can't pay).");
            return;
        }
        int items = (int) (n * e.amount);
        int left = items;
        Inventory inv = p.m_150109_();
        // This is the same per-slot cap space uses, so filling never exceeds the room space
        // counted.
        int max = Math.min(e.item.m_41741_(), c.m_6893_());
        for (int i = 0; i < inv.f_35974_.size() && left > 0; i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!ItemStack.m_150942_(s, e.item)) {
                continue;
            }
            int move = Math.min(left, s.m_41613_());
            // Exactly move items are split off the player's stack before placing them.
            ItemStack moving = s.m_41620_(move);
            // Two passes: pass 0 tops up matching partial stacks to the cap, pass 1 fills empty
            // slots; e.g. moving 20 with one stack at 10 and cap 16 adds 6, then puts 14 in an
            // empty slot.
            for (int pass = 0; pass < 2 && !moving.m_41619_(); pass++) {
                for (int j = 0; j < c.m_6643_() && !moving.m_41619_(); j++) {
                    ItemStack t = c.m_8020_(j);
                    if (pass == 0 && ItemStack.m_150942_(t, moving) && t.m_41613_() < max) {
                        int add = Math.min(max - t.m_41613_(), moving.m_41613_());
                        t.m_41769_(add);
                        moving.m_41774_(add);
                    } else if (pass == 1 && t.m_41619_()) {
                        int add = Math.min(max, moving.m_41613_());
                        c.m_6836_(j, moving.m_41620_(add));
                    }
                }
            }
            // left counts items still to take from the player, whatever slots they went into.
            left -= move;
        }
        c.m_6596_();
        long pay = n * e.price;
        // The owner pays and the seller is credited the same amount.
        EcoBalances.add(p.f_8924_, shop.owner, -pay);
        EcoBalances.add(p.f_8924_, p.m_20148_(), pay);
        ShopFlow.ok(p, "Sold " + items + "x " + e.item.m_41786_().getString() + " for " + Money.format(pay) + ".");
        notifyOwner(p, shop, "sold you " + items + "x " + e.item.m_41786_().getString() + " for " + Money.format(pay));
        updateSign(level, e);
    }

    private static void notifyOwner(ServerPlayer customer, ShopClaims.Shop shop, String what) {
        // The owner is looked up among players on the server; when not found, or when the owner is
        // the customer, no message is sent.
        ServerPlayer owner = customer.f_8924_.m_6846_().m_11259_(shop.owner);
        if (owner != null && owner != customer) {
            owner.m_213846_(Component.m_237113_("[" + shop.name + "] " + customer.m_36316_().getName() + " " + what + ".")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }
}
