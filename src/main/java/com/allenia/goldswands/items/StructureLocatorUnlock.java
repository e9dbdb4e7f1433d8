/*
 * Buys one new structure location for a Structure Locator book. The unlock method resolves the
 * page entry and its cost item, prices the purchase by how many coordinates the page already
 * holds, checks the player can pay, and then confirms the structure exists in the current
 * dimension. The check uses the entry's own finder when it has one and the structure registry
 * otherwise. It searches from the player's position, and while the nearest hit is already in the
 * book it moves the start outward with stepPast and searches again. Only a new coordinate gets
 * written, paid for and checked against the completion advancements.
 */
package com.allenia.goldswands.items;

import com.mojang.datafixers.util.Pair;
import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.command.StructureTpCommand;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Records a structure location into a Structure Locator book, paid for with the
 * page's cost item.
 *
 * <p>Each purchase records the nearest location not yet in the book. When the
 * nearest one is already recorded, the search start is pushed farther out in a
 * straight line away from the player and the search runs again. The cost is
 * only taken once a new location is recorded.
 */
public final class StructureLocatorUnlock {

    /** Farthest out a search will look, past which it gives up. */
    private static final int SEARCH_CHUNK_RADIUS = 6400;

    /** How many times a single roll will keep pushing outward for a free spot. */
    private static final int MAX_SKIPS = 16;

    /** Blocks pushed outward per repeat roll of the same structure. */
    private static final int SKIP_STEP_BLOCKS = 512;

    /**
     * Static helpers only; never instantiated.
     */
    private StructureLocatorUnlock() {}

    /** Why a purchase did (or did not) happen, for a useful player message. */
    public enum Result {
        /** Structure found, the book's page now holds it, item consumed. */
        OK,
        /** The page's cost item could not be resolved. */
        PAGE_ITEM_MISSING,
        /** The player does not hold enough of the cost item. */
        CANNOT_AFFORD,
        /** The structure is unknown, or no unrecorded place was found within the search radius. */
        NOT_FOUND,
        /** The structure only generates in some other dimension. */
        WRONG_DIMENSION
    }

    /**
     * Records the nearest unrecorded instance of a structure into the book and
     * pays the cost.
     *
     * @return the outcome
     */
    public static Result unlock(ServerPlayer player, ItemStack book, ResourceLocation structureId) {
        StructureLocatorEntries.Entry entry = StructureLocatorEntries.byStructure(structureId);
        if (entry == null) return Result.NOT_FOUND;

        Item costItem = StructureLocatorEntries.resolveCostItem(entry);
        if (costItem == null) return Result.PAGE_ITEM_MISSING;

        ServerLevel level = player.m_284548_();

        // The price is computed from the count before this purchase is written, so the first
        // coordinate of a page is priced with recorded = 0.
        int recorded = StructureLocatorData.coordsFor(book, structureId).size();
        int price = StructureLocatorEntries.costFor(entry, recorded);

        // Creative players have unlimited items, so they never need to hold them.
        boolean free = player.m_150110_().f_35937_;
        // The affordability check runs before any search, so a player who cannot pay never
        // triggers the world search.
        if (!free && countItem(player, costItem) < price) return Result.CANNOT_AFFORD;

        // Structures without a custom finder resolve through the registry.
        // Everything narrows to "does it exist in this dimension".
        StructureLocatorEntries.Finder finder = entry.finder();
        HolderSet<Structure> holders = null;
        if (finder == null) {
            holders = structureHolders(level, structureId);
            // An id that is absent from the structure registry also lands here and reports
            // WRONG_DIMENSION rather than NOT_FOUND.
            if (holders == null || holders.m_203632_() == 0) return Result.WRONG_DIMENSION;
        } else if (!finder.generatesIn(level)) {
            return Result.WRONG_DIMENSION;
        }

        // Search outward from the original spot, then step further out again on
        // each repeat roll so the same structure does not resolve to one corner.
        BlockPos origin = player.m_20183_();
        BlockPos searchFrom = origin;
        // The dimension key's location is stored with every coordinate, so entries from different
        // dimensions stay distinguishable.
        String dim = level.m_46472_().m_135782_().toString();

        // skip runs from 0 to MAX_SKIPS inclusive, so at most 17 searches are made, each out to
        // SEARCH_CHUNK_RADIUS.
        for (int skip = 0; skip <= MAX_SKIPS; skip++) {
            BlockPos found;
            if (finder != null) {
                found = finder.nearest(level, searchFrom);
            } else {
                // This is the chunk generator's nearest-structure search over the holder set. It
                // returns null when nothing is within the radius.
                Pair<BlockPos, Holder<Structure>> result = level.m_7726_().m_8481_()
                        .m_223037_(level, holders, searchFrom, SEARCH_CHUNK_RADIUS, false);
                found = result == null ? null : result.getFirst();
            }
            // Any failed search ends the purchase, even after several skips. Nothing has been
            // taken from the player at this point.
            if (found == null) return Result.NOT_FOUND;

            StructureLocatorData.Coord coord = new StructureLocatorData.Coord(found.m_123341_(), found.m_123342_(),
                    found.m_123343_(), dim);
            // The duplicate check uses the coordinate exactly as found, before its height is
            // replaced below.
            if (!StructureLocatorData.hasCoord(book, structureId, coord)) {
                // Use the height of a safe spot in that column when one is found.
                BlockPos safe = StructureTpCommand.findSafeSpot(level, found.m_123341_(), found.m_123343_());
                if (safe != null) {
                    coord = new StructureLocatorData.Coord(found.m_123341_(), safe.m_123342_(),
                            found.m_123343_(), dim);
                }
                // The coordinate is written before payment and before the advancement checks, so
                // awardProgress sees it.
                StructureLocatorData.addCoord(book, structureId, coord);

                if (!free) takeItem(player, costItem, price);
                awardProgress(player, book);
                return Result.OK;
            }

            // Nothing new here, so look farther out in a straight line.
            searchFrom = stepPast(origin, found, skip);
        }
        // Reached only when every one of the 17 searches hit an already recorded spot.
        return Result.NOT_FOUND;
    }

    /**
     * Pushes the search start past a found spot, farther out along the line
     * from the origin, so a repeat roll does not land on the same structure.
     */
    private static BlockPos stepPast(BlockPos origin, BlockPos spot, int skip) {
        // Only the horizontal direction is used; the returned position keeps the found spot's y.
        double dx = spot.m_123341_() - origin.m_123341_();
        double dz = spot.m_123343_() - origin.m_123343_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the spot sits in the player's own column there is no direction, so the code falls
        // back to +x and the start still moves.
        if (len < 1.0) {
            dx = 1.0;
            dz = 0.0;
            len = 1.0;
        }
        // The step grows linearly: 512 blocks on the first skip, 1024 on the second, up to 8704 on
        // the last.
        int step = SKIP_STEP_BLOCKS * (skip + 1);
        // Example: origin (0, 0), spot (300, 400) gives len 500, and with skip 0 the offset is
        // (307, 410). The next search starts at (607, 810).
        return spot.m_7918_((int) Math.round(dx / len * step), 0, (int) Math.round(dz / len * step));
    }

    /** Hands out the completion achievements once the thresholds are reached. */
    private static void awardProgress(ServerPlayer player, ItemStack book) {
        // Both checks are independent, so a single purchase can award both advancements.
        if (StructureLocatorData.hasEveryStructure(book)) {
            ModAdvancements.award(player, "the_journey_continues", "every_structure");
        }
        if (StructureLocatorData.isFullyMaxed(book)) {
            ModAdvancements.award(player, "world_wide_exploration", "maxed_every_page");
        }
    }

    private static HolderSet<Structure> structureHolders(ServerLevel level, ResourceLocation id) {
        // The id is wrapped in a one-element direct set, or null when the registry has no holder
        // for it.
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, id);
        return reg.m_203636_(key)
                .map(HolderSet::m_205809_)
                .orElse(null);
    }

    private static int countItem(ServerPlayer player, Item item) {
        // Every container slot of the inventory is summed. Stacks match by item alone, so their
        // tags are ignored.
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack st = player.m_150109_().m_8020_(i);
            if (st.m_41720_() == item) n += st.m_41613_();
        }
        return n;
    }

    private static void takeItem(ServerPlayer player, Item item, int qty) {
        // Stacks are drained in slot order. Example: a price of 10 with stacks of 5 and 8 empties
        // the first and leaves 3 in the second. The loop is only reached after countItem confirmed
        // enough items.
        int remaining = qty;
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack st = player.m_150109_().m_8020_(i);
            if (st.m_41720_() == item) {
                int take = Math.min(remaining, st.m_41613_());
                st.m_41774_(take);
                remaining -= take;
            }
        }
    }

    /** Every structure id the locator knows. */
    public static List<ResourceLocation> allStructureIds() {
        // A new list is built on each call, in the order StructureLocatorEntries.all() gives.
        List<ResourceLocation> out = new ArrayList<>();
        for (StructureLocatorEntries.Entry e : StructureLocatorEntries.all()) out.add(e.structure());
        return out;
    }
}
