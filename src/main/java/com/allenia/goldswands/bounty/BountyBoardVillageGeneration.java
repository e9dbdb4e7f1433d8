/*
 * Places one bounty board in each vanilla village as its chunks load, at most one per world save.
 * Chunk loads find village structure starts and queue a Job keyed by the start chunk, and each
 * server tick takes one job off the queue and runs place. Before a village is queued it is checked
 * against the per-level Data record, and the key is written to that record after every attempt,
 * whether the attempt worked or not. PENDING and QUEUED are static, in memory only, and emptied
 * when the server stops.
 */
package com.allenia.goldswands.bounty;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BountyBoardVillageGeneration {
    private BountyBoardVillageGeneration() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A village waiting for its board: the level, the start chunk's key and the first piece's box. */
    private record Job(ServerLevel level, long key, BoundingBox centre) {
    }

    /**
     * Jobs wait here in arrival order until the tick handler takes them, so a burst of chunk loads
     * is spread across many ticks.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();
    /**
     * Keys that are in PENDING now, so a chunk that loads again before its job runs is not queued
     * a second time.
     */
    private static final Set<Long> QUEUED = new HashSet<>();

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunk = event.getChunk();

        Map<Structure, StructureStart> starts = chunk.m_6633_();
        if (starts.isEmpty()) return;

        // A start belongs to the chunk it is stored in, so this chunk's packed position serves as
        // the village's identity.
        long key = chunk.m_7697_().m_45588_();
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);

        for (Map.Entry<Structure, StructureStart> e : starts.entrySet()) {
            ResourceLocation id = registry.m_7981_(e.getKey());
            // Only vanilla villages.
            if (id == null || !id.m_135827_().equals("minecraft")
                    || !id.m_135815_().startsWith("village")) {
                continue;
            }
            StructureStart start = e.getValue();
            // Starts that are invalid or have no pieces have no centre box and are skipped.
            if (!start.m_73603_() || start.m_73602_().isEmpty()) continue;
            // The first piece marks the village centre.
            BoundingBox box = start.m_73602_().get(0).m_73547_();

            // Queue each village start only once.
            if (Data.get(level).done.contains(key) || !QUEUED.add(key)) continue;

            // Only the box is stored, and the bell search and ground sampling wait until the tick
            // handler runs, so chunk loading stays cheap.
            PENDING.addLast(new Job(level, key, box));
        }
    }

    /** Places at most one queued village board per server tick. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase means each tick is checked once, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Job job = PENDING.poll();
        if (job == null) return;
        try {
            // A thrown exception is caught and logged here so the job is still cleared in the
            // finally block.
            place(job.level(), job.centre());
        } catch (Exception ex) {
            LOGGER.error("[BountyBoard] failed to place a village board", ex);
        } finally {
            // Whatever happened (placed or not), don't retry the same village forever.
            Data.get(job.level()).mark(job.key());
            // The key is marked done before it leaves QUEUED, so the done check alone stops a
            // later chunk load from queueing it again.
            QUEUED.remove(job.key());
        }
    }

    /**
     * Jobs hold ServerLevel references, so they must not survive into the next server. Villages
     * still queued were never marked done, so their chunk loads queue them again.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING.clear();
        QUEUED.clear();
    }

    /**
     * Places a board near the village's bell (or the piece's centre), on flat ground close to
     * the surrounding floor height, facing the centre.
     */
    private static void place(ServerLevel level, BoundingBox box) {
        // Load the chunks around the centre piece so the heightmaps reflect the real terrain.
        BoundingBox area = box.m_191961_(8);
        // Shifting by 4 turns block coordinates into chunk coordinates, so every chunk in the box
        // grown by 8 blocks is loaded before any heightmap is read.
        for (int cx = area.m_162395_() >> 4; cx <= area.m_162399_() >> 4; cx++) {
            for (int cz = area.m_162398_() >> 4; cz <= area.m_162401_() >> 4; cz++) {
                level.m_6325_(cx, cz);
            }
        }

        // Prefer the bell as the centre; otherwise use the piece's centre at its floor.
        BlockPos bell = null;
        // The scan runs from 2 below the box to 4 above it, so a bell sitting just over the
        // piece's top is still found. The first match is used.
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_() - 2, box.m_162398_(),
                box.m_162399_(), box.m_162400_() + 4, box.m_162401_())) {
            if (level.m_8055_(p).m_60713_(Blocks.f_50680_)) {
                bell = p.m_7949_();
                break;
            }
        }
        // With no bell, the centre is the middle of the box in x and z at the box's lowest y.
        BlockPos centre = bell != null ? bell
                : new BlockPos(box.m_162394_().m_123341_(), box.m_162396_(),
                        box.m_162394_().m_123343_());
        // Floor height: the median of 8 evenly spaced surface samples on a radius-8 ring.
        int[] ring = new int[8];
        // Rounding cos and sin times 8 gives sample points such as (8,0) at i=0 and (6,6) at i=1,
        // since 8·cos45° ≈ 5.66 rounds to 6.
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            ring[i] = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    centre.m_123341_() + (int) Math.round(Math.cos(angle) * 8),
                    centre.m_123343_() + (int) Math.round(Math.sin(angle) * 8));
        }
        Arrays.sort(ring);
        // After sorting, index 4 is the upper of the two middle values, so one or two odd samples,
        // such as a roof or a pit, do not move floorY.
        int floorY = ring[4];

        BlockState board = ModBlocks.BOUNTY_BOARD.get().m_49966_();
        List<int[]> offsets = new ArrayList<>();
        // This gives 8 candidate spots at each distance from 3 to 7, 40 in all, tried nearest
        // first. Integer halving makes d=3 give (3,1) and (1,-3).
        for (int d = 3; d <= 7; d++) {
            offsets.add(new int[] { d, 0 });
            offsets.add(new int[] { -d, 0 });
            offsets.add(new int[] { 0, d });
            offsets.add(new int[] { 0, -d });
            offsets.add(new int[] { d, d / 2 });
            offsets.add(new int[] { -d, -d / 2 });
            offsets.add(new int[] { d / 2, -d });
            offsets.add(new int[] { -d / 2, d });
        }
        for (int[] o : offsets) {
            int x = centre.m_123341_() + o[0];
            int z = centre.m_123343_() + o[1];
            // The board's left column sits at the surface height there, and a spot more than one
            // block above or below floorY is rejected.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - floorY) > 1) continue;
            BlockPos left = new BlockPos(x, y, z);
            // The board faces whichever horizontal direction lies closest to the vector from the
            // spot back to the centre.
            Direction facing = Direction.m_122372_(
                    (float) (centre.m_123341_() - x), 0, (float) (centre.m_123343_() - z));
            if (facing.m_122434_() == Direction.Axis.Y) continue;
            // The second column of the two-block board is the neighbour to the side of the facing
            // direction.
            BlockPos right = left.m_121945_(facing.m_122428_());
            // Both columns must have the same surface height and both must pass fits. The first
            // candidate that passes gets the board and ends the method, and if none passes nothing
            // is placed.
            if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    right.m_123341_(), right.m_123343_()) != y
                    || !fits(level, left) || !fits(level, right)) continue;
            BountyBoardBlock.placeBoard(level, left, facing, board);
            return;
        }
    }

    /** Solid, dry footing below and two replaceable blocks of room above. */
    private static boolean fits(ServerLevel level, BlockPos pos) {
        // Footing is the block under pos: its top face must be sturdy and it must hold no fluid.
        BlockPos below = pos.m_7495_();
        BlockState ground = level.m_8055_(below);
        if (!ground.m_60783_(level, below, Direction.UP) || !ground.m_60819_().m_76178_()) {
            return false;
        }
        // One more ground block type is refused, even though it passes the checks above.
        if (ground.m_60713_(Blocks.f_152481_)) return false;
        return replaceable(level, pos) && replaceable(level, pos.m_7494_());
    }

    /**
     * A block counts as free room when it is air or marked replaceable and holds no fluid, so
     * water and lava always stop placement.
     */
    private static boolean replaceable(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return (s.m_60795_() || s.m_247087_()) && s.m_60819_().m_76178_();
    }

    /** Keys of the village start chunks that have already been processed. */
    public static final class Data extends SavedData {
        /**
         * Each level gets its own saved record under this name, so the same chunk key in two
         * dimensions is tracked apart.
         */
        private static final String NAME = "goldswands_village_bounty_boards";

        final Set<Long> done = new HashSet<>();

        /**
         * The record is loaded from the level's data storage, or created empty if none exists.
         */
        static Data get(ServerLevel level) {
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        /**
         * The record is flagged for saving only when the key is new, so marking the same village
         * twice writes nothing.
         */
        void mark(long key) {
            if (done.add(key)) m_77762_();
        }

        /**
         * The keys are read back from the same long array under "Done" that the save method
         * writes.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            for (long l : tag.m_128467_("Done")) d.done.add(l);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Done", done.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
