/*
 * Keeps the server's player-shop registry as saved world data. There is one instance per server,
 * fetched through get, which either loads it from the stored tag or builds a fresh one. Shops live
 * in an insertion-ordered map keyed by id. A per-player queue of prepaid credits gates claim,
 * which consumes the oldest credit and records its amount as the new shop's paid value. Lookups
 * scan every shop linearly, and gapOk and nextShopCost give the spacing and price checks used
 * around claiming. Every mutator calls m_77762_, and m_7176_ writes the same keys that load reads
 * back.
 */
package com.allenia.goldswands.economy.pwarp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide registry of player shops. A shop is a cube of space around a center;
 * each shop has one icon and one warp point.
 */
public final class ShopClaims extends SavedData {

    private static final String ID = "goldswands_player_shops";

    public static final int BASE_RADIUS = 15;          // 31x31x31
    public static final long DEFAULT_SHOP_COST = 50_000L;  // 1st shop; doubles per owned shop or credit
    public static final long DEFAULT_EXPAND_COST = 1_000L; // base cost per radius step
    public static final int DEFAULT_MIN_GAP = 250;     // blocks of space kept between two shops

    public static final class Shop {
        public UUID id;
        public UUID owner;
        public String ownerName;
        public String name;       // unique by default
        public BlockPos center;   // cube center
        public int radius = BASE_RADIUS;
        public String description = "";
        public ItemStack icon = new ItemStack(Items.f_42009_);
        public long fee = 0L;
        public BlockPos warpPos;
        public float warpYaw;
        public int visits;
        public long paid;         // amount paid to found this shop, returned by unclaim

        /**
         * Inclusive on every axis, so with radius 15 the cube spans center minus 15 to center plus
         * 15, which is 31 blocks per side.
         */
        public boolean contains(BlockPos p) {
            return Math.abs(p.m_123341_() - center.m_123341_()) <= radius
                && Math.abs(p.m_123342_() - center.m_123342_()) <= radius
                && Math.abs(p.m_123343_() - center.m_123343_()) <= radius;
        }

        /** Smallest radius (block-chebyshev) this shop needs to reach {@code p}. */
        public int radiusToReach(BlockPos p) {
            // Largest per-axis distance, so a point 20 blocks east and 3 blocks up of the center
            // needs radius 20.
            return Math.max(Math.abs(p.m_123341_() - center.m_123341_()),
                   Math.max(Math.abs(p.m_123342_() - center.m_123342_()), Math.abs(p.m_123343_() - center.m_123343_())));
        }
    }

    /**
     * Insertion order is kept, so shopAt returns the earliest-claimed shop that contains a
     * position, and the save order matches the load order.
     */
    private final Map<UUID, Shop> shops = new LinkedHashMap<>();
    /** Prepaid claim credits per player, oldest first; each claim redeems the oldest one. */
    private final Map<UUID, ArrayDeque<Long>> credits = new HashMap<>();
    /** Cost of a first shop — see {@link #nextShopCost}. */
    private long shopCost = DEFAULT_SHOP_COST;
    /** Base cost per radius step — see {@link #expansionCost}. */
    private long expandCost = DEFAULT_EXPAND_COST;
    /** Minimum gap (blocks) kept between two shops' cubes — see {@link #gapOk}. */
    private int minGap = DEFAULT_MIN_GAP;

    /**
     * Private, so instances come only from get's factory or from load.
     */
    private ShopClaims() {}

    public static ShopClaims get(MinecraftServer server) {
        // Passes load for existing stored data and the constructor for a fresh registry, both
        // under ID.
        return server.m_129783_().m_8895_().m_164861_(ShopClaims::load, ShopClaims::new, ID);
    }

    public long shopCost() { return shopCost; }
    public long expandCost() { return expandCost; }
    public int minGap() { return minGap; }
    public void setShopCost(long c) { shopCost = c; m_77762_(); }
    public void setExpandCost(long c) { expandCost = c; m_77762_(); }
    public void setMinGap(int g) { minGap = g; m_77762_(); }

    /** Cost of a player's next claim: shopCost doubled once per owned shop and banked credit, capped at 40 doublings. */
    public long nextShopCost(UUID player) {
        // Banked credits count like owned shops, so buying a credit raises the price of the next
        // one.
        int held = ownedBy(player).size() + credits(player);
        // With a shopCost of 50,000, one owned shop and one banked credit, held is 2, giving
        // 50,000 shifted left twice, which is 200,000; from 40 upward the fixed constant is
        // returned instead of shifting.
        return held >= 40 ? 2305843009213693951L : shopCost << held;
    }

    /** Total cost to grow a shop from radius {@code from} to {@code to}: the step from radius k costs k × expandCost. */
    public long expansionCost(int from, int to) {
        long cost = 0;
        // From radius 15 to 17 with expandCost 1,000 this adds 15,000 and 16,000, for 31,000; when
        // from is at least to, the loop never runs and the result is 0.
        for (int r = from; r < to; r++) cost += expandCost * r;
        return cost;
    }

    public Shop shopAt(BlockPos pos) {
        for (Shop s : shops.values()) if (s.contains(pos)) return s;
        return null;
    }

    public Shop byId(UUID id) { return shops.get(id); }

    public Shop byName(String name) {
        // Only the argument is trimmed and the match ignores case, so "alex's shop " finds "Alex's
        // Shop".
        for (Shop s : shops.values()) if (s.name.equalsIgnoreCase(name.trim())) return s;
        return null;
    }

    public List<Shop> all() { return new ArrayList<>(shops.values()); }

    public List<Shop> ownedBy(UUID owner) {
        List<Shop> out = new ArrayList<>();
        for (Shop s : shops.values()) if (s.owner.equals(owner)) out.add(s);
        return out;
    }

    /** All shops, most-visited first. */
    public List<Shop> byVisits() {
        List<Shop> l = all();
        // List.sort is stable, so shops with equal visit counts keep their claim order.
        l.sort(Comparator.comparingInt((Shop s) -> s.visits).reversed());
        return l;
    }

    /**
     * True if a cube of {@code radius} at {@code center} keeps at least {@link #minGap} blocks
     * from every other shop's cube, measured on X and Z only.
     * {@code ignore} is the id of a shop to skip.
     */
    public boolean gapOk(BlockPos center, int radius, UUID ignore) {
        for (Shop s : shops.values()) {
            // A null ignore never equals an id, so no shop is skipped.
            if (s.id.equals(ignore)) continue;
            // Chebyshev distance between centers on X and Z minus both radii is the space between
            // the two cubes' edges; height plays no part, so shops stacked vertically are still
            // rejected.
            int gap = Math.max(
                Math.abs(center.m_123341_() - s.center.m_123341_()),
                Math.abs(center.m_123343_() - s.center.m_123343_()))
                - radius - s.radius;
            // For example, with two radius-15 shops 300 blocks apart on X the gap is 270, which
            // passes the default 250; at 270 blocks apart the gap would be 240 and fail.
            if (gap < minGap) return false;
        }
        return true;
    }

    public int credits(UUID player) {
        ArrayDeque<Long> q = credits.get(player);
        return q == null ? 0 : q.size();
    }

    public void addCredit(UUID player, long paid) {
        // Appended at the tail, so claim, which polls the head, redeems credits oldest first.
        credits.computeIfAbsent(player, t -> new ArrayDeque<>()).add(paid);
        m_77762_();
    }

    /** Drops all of a player's credits, returning their total. */
    public long clearCredits(UUID player) {
        // Removing the whole entry leaves no empty queue behind, and the save step is skipped when
        // there was nothing to drop.
        ArrayDeque<Long> q = credits.remove(player);
        if (q == null) return 0;
        m_77762_();
        return q.stream().mapToLong(Long::longValue).sum();
    }

    /** Removes a shop, returning its {@link Shop#paid} amount, or 0 if it wasn't registered. */
    public long unclaim(Shop shop) {
        // The map is keyed by id, so any Shop object with a registered id removes that entry; an
        // id that is not registered returns 0 and saves nothing.
        if (shops.remove(shop.id) == null) return 0;
        m_77762_();
        return shop.paid;
    }

    /** Claims a new shop, redeeming one prepaid credit. Null if none is banked. */
    public Shop claim(UUID owner, String ownerName, BlockPos center, BlockPos warp, float yaw) {
        ArrayDeque<Long> q = credits.get(owner);
        if (q == null || q.isEmpty()) return null;
        long paid = q.poll();
        // Empty queues are dropped so the map only ever holds players who still have credits, the
        // same state load rebuilds.
        if (q.isEmpty()) credits.remove(owner);
        Shop s = new Shop();
        s.paid = paid;
        s.id = UUID.randomUUID();
        s.owner = owner;
        s.ownerName = ownerName;
        s.center = center.m_7949_();
        s.warpPos = warp.m_7949_();
        s.warpYaw = yaw;
        // Unique default name: "X's Shop", "X's Shop 2", …
        String base = ownerName + "'s Shop", name = base;
        // The check goes through byName, so it ignores case: if "Alex's Shop" is taken the name
        // becomes "Alex's Shop 2", then "Alex's Shop 3", and so on.
        for (int i = 2; byName(name) != null; i++) name = base + " " + i;
        s.name = name;
        shops.put(s.id, s);
        m_77762_();
        return s;
    }

    public void changed() { m_77762_(); }

    private static ShopClaims load(CompoundTag tag) {
        ShopClaims data = new ShopClaims();
        // Each setting is read only when its key is present, so a tag written before a setting was
        // stored keeps the default.
        if (tag.m_128441_("ShopCost")) data.shopCost = tag.m_128454_("ShopCost");
        if (tag.m_128441_("ExpandCost")) data.expandCost = tag.m_128454_("ExpandCost");
        if (tag.m_128441_("MinGap")) data.minGap = tag.m_128451_("MinGap");
        ListTag list = tag.m_128437_("Shops", 10);
        for (Tag t : list) {
            CompoundTag ct = (CompoundTag) t;
            Shop s = new Shop();
            s.id = ct.m_128342_("Id");
            s.owner = ct.m_128342_("Owner");
            s.ownerName = ct.m_128461_("OwnerName");
            s.name = ct.m_128461_("Name");
            s.center = NbtUtils.m_129239_(ct.m_128469_("Center"));
            s.radius = ct.m_128451_("Radius");
            s.description = ct.m_128461_("Description");
            ItemStack icon = ItemStack.m_41712_(ct.m_128469_("Icon"));
            // An empty stored icon is ignored, leaving the default icon in place.
            if (!icon.m_41619_()) s.icon = icon;
            s.fee = ct.m_128454_("Fee");
            s.warpPos = NbtUtils.m_129239_(ct.m_128469_("Warp"));
            s.warpYaw = ct.m_128457_("WarpYaw");
            s.visits = ct.m_128451_("Visits");
            s.paid = ct.m_128454_("Paid");
            data.shops.put(s.id, s);
        }
        CompoundTag creditTag = tag.m_128469_("Credits");
        for (String player : creditTag.m_128431_()) {
            try {
                ArrayDeque<Long> q = new ArrayDeque<>();
                // Each player's credits come back in their saved order, so oldest-first redemption
                // carries over after a restart.
                for (long v : creditTag.m_128467_(player)) q.add(v);
                if (!q.isEmpty()) data.credits.put(UUID.fromString(player), q);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("ShopCost", shopCost);
        tag.m_128356_("ExpandCost", expandCost);
        tag.m_128405_("MinGap", minGap);
        ListTag list = new ListTag();
        for (Shop s : shops.values()) {
            CompoundTag ct = new CompoundTag();
            ct.m_128362_("Id", s.id);
            ct.m_128362_("Owner", s.owner);
            ct.m_128359_("OwnerName", s.ownerName);
            ct.m_128359_("Name", s.name);
            ct.m_128365_("Center", NbtUtils.m_129224_(s.center));
            ct.m_128405_("Radius", s.radius);
            ct.m_128359_("Description", s.description);
            ct.m_128365_("Icon", s.icon.m_41739_(new CompoundTag()));
            ct.m_128356_("Fee", s.fee);
            ct.m_128365_("Warp", NbtUtils.m_129224_(s.warpPos));
            ct.m_128350_("WarpYaw", s.warpYaw);
            ct.m_128405_("Visits", s.visits);
            ct.m_128356_("Paid", s.paid);
            list.add(ct);
        }
        tag.m_128365_("Shops", list);
        CompoundTag creditTag = new CompoundTag();
        // Each player's queue is stored as a long array under the UUID string, in queue order,
        // matching what load parses.
        credits.forEach((player, q) -> creditTag.m_128388_(player.toString(), q.stream().mapToLong(Long::longValue).toArray()));
        tag.m_128365_("Credits", creditTag);
        return tag;
    }
}
