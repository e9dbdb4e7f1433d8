/*
 * Keeps a saved map of portal ends in both directions, so each linked pair is held as two entries,
 * from-to and to-from. get fetches one shared instance by NAME from the data storage reached
 * through server.m_129783_(), whatever dimension the caller is in. link keeps the map symmetric,
 * and canonical turns any block of a portal into a single key for it. Saving writes every map
 * entry as its own list element, and load puts them back one by one, which restores both
 * directions.
 */
package com.allenia.goldswands.skyrealm;

import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Saved, two-way links between Sky-Portals, each end qualified by its dimension.
 */
public class SkyPortalLinks extends SavedData {

    private static final String NAME = "goldswands_sky_portal_links";
    private static final int MAX_PORTAL_BLOCKS = 512;

    /** One portal end: a dimension and a canonical portal-block position within it. */
    public record End(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * link keeps this invariant: if a maps to b, then b maps to a.
     */
    private final Map<End, End> links = new HashMap<>();

    public static SkyPortalLinks get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                SkyPortalLinks::load, SkyPortalLinks::new, NAME);
    }

    /** The end linked to {@code from}, or {@code null} if unlinked. */
    @Nullable
    public End partnerOf(End from) {
        return links.get(from);
    }

    /** Links two portals to each other, dropping any older links either held. */
    public void link(End a, End b) {
        // Remove the reverse leg of an old link too, so no one-way link is left behind.
        End oldA = links.remove(a);
        // For example, with A and B linked, link(A, C) drops A to B and, since B still points at
        // A, also B to A, leaving B unlinked; C's old partner is handled the same way before A and
        // C are stored.
        if (oldA != null && a.equals(links.get(oldA))) links.remove(oldA);
        End oldB = links.remove(b);
        if (oldB != null && b.equals(links.get(oldB))) links.remove(oldB);
        links.put(a, b);
        links.put(b, a);
        m_77762_();
    }

    /**
     * Flood-fills the connected Sky-Portal blocks from {@code any} (visiting at most
     * {@code MAX_PORTAL_BLOCKS}) and returns the lowest one by {@code (y, x, z)}.
     */
    public static BlockPos canonical(Level level, BlockPos any) {
        BlockPos best = any.m_7949_();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        // The start position is used as-is, whether or not it is a portal block.
        frontier.add(best);
        seen.add(best);
        // The cap counts the positions polled, so it bounds block lookups to six per polled
        // block; once it is reached, the minimum is taken only among the blocks already polled.
        int polled = 0;
        while (!frontier.isEmpty() && polled++ < MAX_PORTAL_BLOCKS) {
            BlockPos p = frontier.poll();
            // Ordering is by y, then x, then z, so any start within the same fully reached portal
            // gives the same result. For example, blocks at y 64 to 66 and x 10 to 11 in one z
            // give (10, 64, z).
            if (p.m_123342_() < best.m_123342_()
                    || (p.m_123342_() == best.m_123342_() && (p.m_123341_() < best.m_123341_()
                    || (p.m_123341_() == best.m_123341_() && p.m_123343_() < best.m_123343_())))) {
                best = p;
            }
            for (BlockPos n : new BlockPos[]{p.m_7494_(), p.m_7495_(), p.m_122012_(),
                    p.m_122019_(), p.m_122029_(), p.m_122024_()}) {
                // seen.add runs first, so each position is looked up at most once, even when it is
                // not a portal block.
                if (seen.add(n) && level.m_8055_(n).m_60713_(ModBlocks.SKY_PORTAL.get())) frontier.add(n);
            }
        }
        return best;
    }

    /** True if {@code pos} is (still) a Sky-Portal block in {@code level}. */
    public static boolean isPortal(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModBlocks.SKY_PORTAL.get());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        links.forEach((from, to) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("FromDim", from.dimension().m_135782_().toString());
            entry.m_128365_("FromPos", NbtUtils.m_129224_(from.pos()));
            entry.m_128359_("ToDim", to.dimension().m_135782_().toString());
            entry.m_128365_("ToPos", NbtUtils.m_129224_(to.pos()));
            list.add(entry);
        });
        tag.m_128365_("Links", list);
        return tag;
    }

    private static SkyPortalLinks load(CompoundTag tag) {
        SkyPortalLinks data = new SkyPortalLinks();
        for (Tag t : tag.m_128437_("Links", 10)) {
            CompoundTag entry = (CompoundTag) t;
            End from = new End(dim(entry.m_128461_("FromDim")), NbtUtils.m_129239_(entry.m_128469_("FromPos")));
            End to = new End(dim(entry.m_128461_("ToDim")), NbtUtils.m_129239_(entry.m_128469_("ToPos")));
            data.links.put(from, to);
        }
        return data;
    }

    private static ResourceKey<Level> dim(String id) {
        // Rebuilds a dimension key from the id string written by save.
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }
}
