/*
 * Gives ruined portals in one dimension a chest by reacting to Forge events. A chunk load scans
 * that chunk's structure starts and appends qualifying portals to PENDING; QUEUED stops a portal
 * from being queued twice before it runs. At the end of the next server tick the queue is drained,
 * ensureChest runs for each job, and the job's key is recorded in the level's ChestData. The saved
 * set keeps later loads from queuing the portal again. QUEUED only covers the gap between load and
 * tick, and it is cleared when the server stops.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Makes sure every Nether ruined portal holds a loot chest.
 *
 * <p>When a chunk with a ruined portal start loads in the Nether, the portal is
 * queued and handled on the next server tick: if its bounding box has no chest
 * yet, one is placed on the free spot nearest the box centre. Handled portals
 * are recorded in the level's saved data so each portal is processed only once.
 */
@Mod.EventBusSubscriber(modid ="goldswands")
public final class NetherRuinedPortalChestEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final TagKey<Structure> RUINED_PORTAL_TAG =
            TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "ruined_portal"));
    private static final ResourceLocation LOOT = new ResourceLocation("minecraft", "chests/ruined_portal");

    private NetherRuinedPortalChestEvents() {}

    /**
     * A single queued portal: the level to edit, the box to search, and the long key that
     * identifies the portal in both QUEUED and ChestData.
     */
    private record Job(ServerLevel level, BoundingBox box, long key) {}

    private static final Deque<Job> PENDING = new ArrayDeque<>();
    private static final Set<Long> QUEUED = new HashSet<>();

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server levels whose m_46472_ equals Level.f_46429_ are handled; client loads and
        // every other dimension leave the queue untouched.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46429_) return;
        ChunkAccess chunk = event.getChunk();
        if (chunk.m_6633_().isEmpty()) return;
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        ChestData data = null;
        for (var e : chunk.m_6633_().entrySet()) {
            Holder<Structure> holder = reg.m_263177_(e.getKey());
            if (!holder.m_203656_(RUINED_PORTAL_TAG) || !e.getValue().m_73603_()) continue;
            // ChestData is fetched at most once per chunk, and only after a matching start is
            // found, so chunks without one never touch saved data.
            if (data == null) data = ChestData.get(level);
            long key = e.getValue().m_163625_().m_45588_();
            // Keys already in processed are skipped first. QUEUED.add returns false for a key that
            // is still waiting, so a chunk reloaded before the next tick does not queue the same
            // portal twice.
            if (!data.processed.contains(key) && QUEUED.add(key)) {
                PENDING.addLast(new Job(level, e.getValue().m_73601_(), key));
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the END phase, and drains the entire queue within that one tick however
        // many portals were loaded.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        Job job;
        while ((job = PENDING.poll()) != null) {
            try {
                ensureChest(job.level(), job.box(), job.key());
            } catch (Exception ex) {
                LOGGER.error("[RuinedPortalChest] portal at chunk {} failed", job.key(), ex);
            } finally {
                // The key is recorded whether ensureChest placed a chest, found one already, found
                // no spot or threw, so a portal is never attempted twice. ChestData is looked up
                // per job because each job carries its own level.
                ChestData d = ChestData.get(job.level());
                d.processed.add(job.key());
                d.m_77762_();
                QUEUED.remove(job.key());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The discarded jobs were never added to processed, so their portals are queued again when
        // their chunks next load on a later server run in the same process.
        PENDING.clear();
        QUEUED.clear();
    }

    /** Leaves the portal alone if its box already contains a chest; otherwise
     *  places a loot chest on the free, sturdy spot closest to the box centre. */
    private static void ensureChest(ServerLevel level, BoundingBox box, long key) {
        for (BlockPos p : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            if (level.m_7702_(p) instanceof ChestBlockEntity) return;
        }
        BlockPos centre = box.m_162394_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            BlockState here = level.m_8055_(p);
            if (!here.m_60795_()) continue;
            BlockPos below = p.m_7495_();
            BlockState under = level.m_8055_(below);
            // A candidate p must pass one check on its own block, three on the block below and one
            // on the block above; any failure skips it.
            if (!under.m_60783_(level, below, Direction.UP)
                    || !under.m_60819_().m_76178_()
                    || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
            if (under.m_60713_(Blocks.f_50142_) || under.m_60713_(Blocks.f_50080_)
                    || under.m_60713_(Blocks.f_50723_)) continue;
            double d = p.m_123331_(centre);
            // The strict comparison keeps the earliest candidate on a tie, so between two equally
            // near spots the order in which the box is walked decides.
            if (d < bestDist) {
                bestDist = d;
                best = p.m_7949_();
            }
        }
        // With no qualifying spot, no chest is placed, yet the caller still marks the portal
        // processed.
        if (best == null) return;
        // Seeding from m_7328_ XOR the key gives the same facing and the same loot seed whenever
        // the same portal is handled in the same level.
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ key);
        BlockState chest = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.Plane.HORIZONTAL.m_235690_(random));
        level.m_7731_(best, chest, 2);
        if (level.m_7702_(best) instanceof ChestBlockEntity cbe) {
            cbe.m_59626_(LOOT, random.m_188505_());
        }
        LOGGER.info("[RuinedPortalChest] placed a chest at {} for the Nether ruined portal at chunk {}",
                best, key);
    }

    /** Per-level record of which portals have been handled. Only grows. */
    public static final class ChestData extends SavedData {
        /**
         * Name of the saved-data entry. Changing it starts from an empty set, so every portal is
         * handled again, though ensureChest still leaves boxes that already hold a chest
         * unchanged.
         */
        private static final String ID = "goldswands_nether_ruined_portal_chests";

        final Set<Long> processed = new HashSet<>();

        static ChestData get(ServerLevel level) {
            return level.m_8895_().m_164861_(ChestData::load, ChestData::new, ID);
        }

        static ChestData load(CompoundTag tag) {
            ChestData d = new ChestData();
            for (long l : tag.m_128467_("Processed")) d.processed.add(l);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // All keys are written as one long array under the same "Processed" entry that load
            // reads back, in whatever order the HashSet iterates.
            tag.m_128388_("Processed",
                    processed.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
