/*
 * Keeps every shop container's settings in one saved-data object, keyed by the primary position
 * ShopChestLogic computes. Lookups by container go through the map, while lookups by sign scan
 * every entry. put and remove mark the data dirty themselves; code that edits an Entry's fields in
 * place must call changed() so the edit is saved. load and the save method map each field to a
 * named tag, and load also turns older multi-item units into a per-item price.
 */
package com.allenia.goldswands.economy.pwarp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The shop's chests. Every entry is a container a shop owns, and how
 * strangers may use it:
 * <ul>
 *   <li><b>Selling</b> — sells one sample item at a fixed price; players buy it
 *       with a quantity menu. Its sign shows how many items are in stock.</li>
 *   <li><b>Buying</b> — pays players for a sample item at a fixed price. Its sign
 *       shows the room left and goes <i>Sold out</i> once it is full or the
 *       owner can no longer pay.</li>
 *   <li><b>Free</b> — anyone may open it (take or give).</li>
 * </ul>
 */
public final class ShopChests extends SavedData {

    /** What an entry does for the public. */
    public enum Mode { FREE, SELL, BUY }

    /**
     * Data is stored and found under this name, so entries saved under one name are not seen under
     * another.
     */
    private static final String ID = "goldswands_shop_chests";

    /** One shop container. */
    public static final class Entry {
        /** Its single (primary) position — for a large chest, the lower-keyed half. */
        public BlockPos pos;
        /** The shop it belongs to. */
        public UUID shop;
        /** What customers may do. */
        public Mode mode;
        /** The product/wanted-item sample the chest trades. */
        public ItemStack item = ItemStack.f_41583_;
        /** Units of {@link #item} moved per trade unit. */
        public int amount;
        /** Price per trade unit. */
        public long price;
        /** The automatic sign fixed to the chest, or null when there's no room. */
        public BlockPos sign;
    }

    private final Map<BlockPos, Entry> entries = new HashMap<>();

    private ShopChests() {
    }

    /** The shared shop-chest data.
     *
     *  @param server the server.
     *  @return       the data.
     */
    public static ShopChests get(MinecraftServer server) {
        // Every caller passes the same ID to the same server level's storage and so gets one
        // shared instance, built by load from saved data or by the empty constructor.
        return server.m_129783_().m_8895_().m_164861_(ShopChests::load, ShopChests::new, ID);
    }

    /** The entry at a container's primary position.
     *
     *  @param pos the primary position.
     *  @return    the entry, or null.
     */
    public Entry at(BlockPos pos) {
        return this.entries.get(pos);
    }

    /** All entries.
     *
     *  @return the live view.
     */
    public Iterable<Entry> all() {
        // The returned values view reflects later puts and removes, so callers should not change
        // the map while iterating it.
        return this.entries.values();
    }

    /** The entry whose automatic sign sits at a position.
     *
     *  @param sign the sign position.
     *  @return     the owning entry, or null.
     */
    public Entry bySign(BlockPos sign) {
        // Linear scan over all entries; sign.equals(e.sign) is false for entries without a sign.
        for (Entry e : this.entries.values()) {
            if (sign.equals(e.sign)) {
                return e;
            }
        }
        return null;
    }

    /** Register an entry.
     *
     *  @param e the entry, keyed on its primary position.
     */
    public void put(Entry e) {
        // An entry at the same position replaces the earlier one.
        this.entries.put(e.pos, e);
        this.m_77762_();
    }

    /** Remove an entry.
     *
     *  @param pos the primary position.
     *  @return    the removed entry, or null.
     */
    public Entry remove(BlockPos pos) {
        // The data is only marked dirty when something was actually removed.
        Entry e = this.entries.remove(pos);
        if (e != null) {
            this.m_77762_();
        }
        return e;
    }

    /** Flag the data dirty after mutating an entry in place. */
    public void changed() {
        this.m_77762_();
    }

    /** Load the data from its tag. */
    private static ShopChests load(CompoundTag tag) {
        ShopChests data = new ShopChests();
        for (Tag t : tag.m_128437_("Entries", 10)) {
            CompoundTag c = (CompoundTag) t;
            Entry e = new Entry();
            e.pos = NbtUtils.m_129239_(c.m_128469_("Pos"));
            e.shop = c.m_128342_("Shop");
            try {
                // An unknown mode name skips the whole entry, so it is left out of the next save.
                e.mode = Mode.valueOf(c.m_128461_("Mode"));
            } catch (IllegalArgumentException ex) {
                continue;
            }
            e.item = ItemStack.m_41712_(c.m_128469_("Item"));
            e.amount = c.m_128451_("Amount");
            e.price = c.m_128454_("Price");
            // Migrate the "N items for $P" model (amount above one) to the
            // per-item model: divide so existing prices keep their per-item value
            // (20 items for $100 becomes $5 each).
            if (e.amount > 1) {
                // Rounding with a floor of 1 keeps a migrated price from ever becoming zero.
                e.price = Math.max(1L, Math.round((double) e.price / e.amount));
                e.amount = 1;
            }
            // An amount of 0, as saved for FREE entries, becomes 1, so divisions by amount
            // elsewhere never divide by zero.
            if (e.amount < 1) {
                e.amount = 1;
            }
            // The sign tag is optional; without it the entry loads with no sign.
            if (c.m_128441_("Sign")) {
                e.sign = NbtUtils.m_129239_(c.m_128469_("Sign"));
            }
            data.entries.put(e.pos, e);
        }
        return data;
    }

    /** Save the data to a tag.
     *
     *  @param tag the tag to write into.
     *  @return    the same tag.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Each entry becomes one compound in the Entries list; the sign is written only when
        // present, matching the optional read in load.
        for (Entry e : this.entries.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128365_("Pos", NbtUtils.m_129224_(e.pos));
            c.m_128362_("Shop", e.shop);
            c.m_128359_("Mode", e.mode.name());
            c.m_128365_("Item", e.item.m_41739_(new CompoundTag()));
            c.m_128405_("Amount", e.amount);
            c.m_128356_("Price", e.price);
            if (e.sign != null) {
                c.m_128365_("Sign", NbtUtils.m_129224_(e.sign));
            }
            list.add(c);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }
}
