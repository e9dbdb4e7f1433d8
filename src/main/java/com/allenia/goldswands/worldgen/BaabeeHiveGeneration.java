/*
 * Decides, for each sky-realm cluster, whether a Baabee hive exists there, and builds it. Chunk
 * loads only enqueue work. The chunk holding a cluster's centre runs the settlement and hive
 * rolls, records losing clusters in the per-level HiveData at once, and puts winners in PENDING,
 * with QUEUED blocking duplicates. The end-of-tick handler drains the queue through build, which
 * first gathers every carved cell into one set of packed positions, then writes the ellipsoid as
 * wool or air, and only then decorates, because decoration tests for air in the carved spaces.
 * isInHiveTerritory repeats the same rolls through a cache without touching the world.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.HiveChestBlock;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.BaabeeEntity;
import com.allenia.goldswands.entity.ModEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.InclusiveRange;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Baabee hives: a rolled share of sky-realm clusters (those without a settlement) get a large wool hive hung
 * below their centre island. The hive is an ellipsoid of height-tinted wool with a throne chamber, five carved
 * chamber rooms linked by tunnels, dead-end side tunnels, three exit tunnels and wool strands up to the island,
 * plus spawners, loot chests, blooms and Baabees. Each cluster is resolved once per world when its centre chunk
 * first loads; builds are queued and run at the end of a server tick.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class BaabeeHiveGeneration {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Compared against nextFloat() from the salted seed in rollsHive, so about one in ten clusters
     * that do not roll a settlement get a hive.
     */
    private static final float HIVE_CHANCE = 0.10F;

    /** Hive half-extents (blocks): 24×14×24. */
    private static final int RX  = 24;
    /**
     * Vertical half-extent; RX serves both X and Z, so the body is round seen from above. It also
     * places the centre below the island: cy = lowest - GAP_BELOW_ISLANDS - RY.
     */
    private static final int RY  = 14;

    /** The throne floor (y0) lies this many blocks below the hive's centre. */
    private static final int FLOOR_BELOW_CENTRE = 4;

    /** Clear air between the centre island's lowest solid block and the hive's top — the hanging
     *  strands run through this gap from the island down into the wool body. */
    private static final int GAP_BELOW_ISLANDS = 6;

    /** Hanging-wool strands from the body up into its own island. */
    private static final int StrandCount = 8;
    /**
     * With RX = 24 the ring radius is 13.2 blocks; hangFromIsland puts each strand's top on the
     * ellipsoid surface at that radius.
     */
    private static final double StrandRing = 0.55;    // strand tops ring the body at 55% radius
    /**
     * Anchors therefore sit 17.16 blocks from the axis, so each strand slants outward as it rises.
     */
    private static final double StrandLean = 1.3;     // …and their anchors lean out to 130% of that ring
    /**
     * Bounds the upward search for an anchor; a strand that finds no solid block within this range
     * is skipped.
     */
    private static final int StrandMaxLength = 40;

    /** The five chambers: centred RoomDist from the hive axis, RoomRx × RoomRy domes, floors ROOM_FLOOR_MIN..ROOM_FLOOR_MAX off y0. */
    private static final int RoomCount = 5;
    /**
     * Room centres at 15 blocks plus a dome scan radius of ceil(4.2) = 5 reach at most 20 blocks
     * from the axis, inside the 24-block body.
     */
    private static final double RoomDist = 15.0;
    private static final double RoomRx = 4.2;
    private static final double RoomRy = 4.5;
    /**
     * build draws floors as y0 - 3 + nextInt(9), which spans this same -3..5 range.
     */
    private static final int ROOM_FLOOR_MIN = -3;
    private static final int ROOM_FLOOR_MAX = 5;

    /** The throne chamber: wide dome rising from y0. */
    private static final double ThroneR = 8.5;
    /**
     * ThroneR also sizes the honeycomb floor laid under the dome (dx² + dz² <= 72.25 = 8.5²), and
     * the throne tunnel ends 7.5 blocks out, inside this radius.
     */
    private static final double ThroneH = 11.0;

    /** Tunnels: blobs of these half-sizes marched in steps of TUNNEL_STEP with a smoothed, jittered heading.
     *  Interior tunnels are pushed back toward the core past TUNNEL_MAX_E; exit tunnels run through the shell. */
    private static final double TUNNEL_STEP = 0.7;
    /**
     * carveBlob tests block centres against this ellipsoid; with the blob centred on a block,
     * cells one step away horizontally score exactly 1 and are kept, horizontal diagonals score 2
     * and are not, one step vertically scores 0.64 and two steps 2.56.
     */
    private static final double TUNNEL_HALF_WIDTH  = 1.0;
    private static final double TUNNEL_HALF_HEIGHT = 1.25;
    /**
     * Interior samples whose body.e exceeds 0.78 are pulled 0.6 blocks toward the centre before
     * carving, which keeps blobs from opening the shell.
     */
    private static final double TUNNEL_MAX_E = 0.78;
    /**
     * At TUNNEL_STEP 0.7 this caps a marched tunnel at about 154 blocks of path before the
     * straight closing corridor takes over.
     */
    private static final int TUNNEL_MAX_STEPS = 220;

    /**
     * Branches start from a snapshot of chain and throne tunnel points, so a dead end never starts
     * from another dead end.
     */
    private static final int DEAD_ENDS = 6;

    /** Exit tunnel targets lie this far below the hive centre, plus a random spread of this span. */
    private static final int EXIT_DEPTH_MIN = 4;
    /**
     * Used with nextInt, so exit targets lie 4 to 8 blocks below cy.
     */
    private static final int EXIT_DEPTH_SPREAD = 5;

    /** Chest loot tables: one for the chambers, one for the bloom pantry. */
    public static final ResourceLocation ROOM_LOOT   = new ResourceLocation("goldswands", "chests/baabee_hive");
    /**
     * Passed to setLootTable in decorateRoom; only BLOOM_PANTRY uses the pantry table.
     */
    public static final ResourceLocation PANTRY_LOOT = new ResourceLocation("goldswands", "chests/baabee_hive_pantry");

    /** The five chambers, one decoration kind each. */
    private enum Room { NURSERY, SILK_SNARE, BROOD_CELLS, HONEY_VAULT, BLOOM_PANTRY }

    /** One queued hive build (in memory only). */
    private record Pending(ServerLevel level, long cellX, long cellZ) { }

    /**
     * Jobs in arrival order, filled by chunk-load events and drained completely by the end-of-tick
     * handler; cleared on server stop, so it never outlives the server.
     */
    private static final Deque<Pending> PENDING = new ArrayDeque<>();
    /**
     * Keys currently in PENDING; together with HiveData.built it stops a second load of the centre
     * chunk from queueing the same hive twice.
     */
    private static final Set<Long> QUEUED = new HashSet<>();

    /** Horizontal radius and height above the centre island that count as hive territory. */
    private static final double TERRITORY_RADIUS = 34.0;
    /**
     * Measured from the centre island's Y; there is no lower limit, so everything below the island
     * within the radius counts.
     */
    private static final int TERRITORY_ABOVE = 24;

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client levels and other dimensions are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != ModDimensions.SKY_REALM) return;

        // The cell and cluster arithmetic runs inside FloatingIslandRegions.with for the sky-realm
        // layout, as every other lookup in this class does.
        FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> queueIfCentre(level, event.getChunk()));
    }

    /** Queue once per rolled (cluster, world) on a cluster-centre chunk load; every other cluster is marked
     *  built immediately. */
    private static void queueIfCentre(ServerLevel level, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.getPos();
        // The chunk's minimum corner picks the cell; that cell's cluster centre is then mapped
        // back to a chunk.
        long cellX = FloatingIslandRegions.cellOf(chunkPos.getMinBlockX());
        long cellZ = FloatingIslandRegions.cellOf(chunkPos.getMinBlockZ());
        int centreX = FloatingIslandRegions.clusterCentreX(cellX, cellZ);
        int centreZ = FloatingIslandRegions.clusterCentreZ(cellX, cellZ);
        // Only the chunk containing the cluster centre goes on; every other chunk returns here, so
        // the rolls run once per centre-chunk load.
        if (new ChunkPos(new BlockPos(centreX, 0, centreZ)).toLong() != chunkPos.toLong()) return;

        HiveData data = HiveData.get(level);
        long key = FloatingIslandSettlementData.key(cellX, cellZ);
        // The saved set covers clusters resolved in earlier sessions; QUEUED covers ones still
        // waiting to be built.
        if (data.built.contains(key) || QUEUED.contains(key)) return;

        // A settlement claims the cluster first, so a hive and a settlement never share one.
        if (FloatingIslandSettlements.rollsSettlement(level.getSeed(), cellX, cellZ) || !rollsHive(level.getSeed(), cellX, cellZ)) {
            // Clusters that lose either roll are recorded right away, so later loads of this chunk
            // skip the rolls.
            data.markBuilt(key);
            return;
        }
        // Both marks are undone by the tick handler's finally block once the job runs.
        QUEUED.add(key);
        PENDING.addLast(new Pending(level, cellX, cellZ));
    }

    /** 10% roll on a salted copy of the cluster's settlement seed. */
    public static boolean rollsHive(long worldSeed, long cellX, long cellZ) {
        // Seeded from the cluster's settlement seed XOR a fixed salt, so the same world seed and
        // cell always give the same answer; this lets hiveIslandCentre repeat the roll without
        // saved state.
        return RandomSource.create(FloatingIslandSettlements.settlementSeed(worldSeed, cellX, cellZ) ^ 0x4241414245L).nextFloat() < HIVE_CHANCE;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Builds run only in the END phase, after the tick's normal work.
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING.isEmpty()) return;

        Pending job;
        // The whole queue is drained in one tick, so several hives loaded together are all built
        // before the tick ends.
        while ((job = PENDING.poll()) != null) {
            long key = FloatingIslandSettlementData.key(job.cellX(), job.cellZ());
            try {
                // An effectively final copy for the lambda, since the loop reassigns job.
                Pending current = job;
                FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> build(current));
            } catch (Exception e) {
                // A failed build is logged and swallowed so the remaining jobs still run.
                LOGGER.error("[BaabeeHive] failed to build cell {},{}", job.cellX(), job.cellZ(), e);
            } finally {
                // Runs whether the build succeeded, returned early or threw, so a cluster is never
                // retried once its job ran; the saved set comes from the job's own level.
                HiveData.get(job.level()).markBuilt(key);
                QUEUED.remove(key);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Jobs still queued are dropped without being marked built, so their clusters are queued
        // again the next time the centre chunk loads.
        PENDING.clear();
        QUEUED.clear();
        TERRITORY_CACHE.clear();
    }

    // ---- Territory queries ----

    /** Per hive cluster key: its centre-island position, or empty when no hive rolls there. */
    private static final Map<Long, Optional<BlockPos>> TERRITORY_CACHE = new ConcurrentHashMap<>();

    /** True when pos lies within TERRITORY_RADIUS horizontally of a nearby hive's centre island and no more
     *  than TERRITORY_ABOVE blocks above it. */
    public static boolean isInHiveTerritory(ServerLevel level, BlockPos pos) {
        if (level.dimension() != ModDimensions.SKY_REALM) return false;
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long baseX = FloatingIslandRegions.cellOf(pos.getX());
            long baseZ = FloatingIslandRegions.cellOf(pos.getZ());
            // Check the position's own cell and its eight neighbours.
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    // Neighbours are checked because a position near a cell edge can lie within
                    // TERRITORY_RADIUS of a hive keyed by the next cell.
                    BlockPos centre = hiveIslandCentre(level, baseX + dx, baseZ + dz);
                    if (centre == null) continue;
                    double hx = pos.getX() - centre.getX();
                    double hz = pos.getZ() - centre.getZ();
                    // Example: centre (100, 120, 100) and pos (120, 140, 110) give 20² + 10² = 500
                    // <= 34² = 1156 and 140 <= 144, so the position is in territory.
                    if (hx * hx + hz * hz <= TERRITORY_RADIUS * TERRITORY_RADIUS && pos.getY() <= centre.getY() + TERRITORY_ABOVE) return true;
                }
            }
            return false;
        });
    }

    /** The centre island of the hive cluster at keying cell (cellX, cellZ), or null if none rolls there. */
    @Nullable
    private static BlockPos hiveIslandCentre(ServerLevel level, long cellX, long cellZ) {
        long key = FloatingIslandSettlementData.key(cellX, cellZ);
        // computeIfAbsent stores empty results too, so cells without a hive are resolved only once
        // until the server stops.
        return TERRITORY_CACHE.computeIfAbsent(key, k -> {
            long seed = level.getSeed();
            // Repeats queueIfCentre's rolls instead of reading HiveData, so a cluster counts as
            // territory whether or not its build has run or placed anything.
            if (FloatingIslandSettlements.rollsSettlement(seed, cellX, cellZ) || !rollsHive(seed, cellX, cellZ)) {
                return Optional.empty();
            }
            List<FloatingIslandFeature.ResolvedIsland> islands = FloatingIslandFeature.resolvedIslands(level, cellX, cellZ);
            // Island 0 is also the one build hangs the hive under, so both agree on the centre.
            return islands.isEmpty() ? Optional.empty() : Optional.of(islands.get(0).centre());
        }).orElse(null);
    }

    // ---- The builder ----

    private static void build(Pending job) {
        ServerLevel level = job.level();
        List<FloatingIslandFeature.ResolvedIsland> islands = FloatingIslandFeature.resolvedIslands(level, job.cellX(), job.cellZ());
        // With no islands there is nothing to hang from; the job still ends marked built.
        if (islands.isEmpty()) return;
        BlockPos island = islands.get(0).centre();
        int cx = island.getX();
        int cz = island.getZ();

        // Lowest solid under the centre island's footprint → the hive top sits GAP_BELOW_ISLANDS under it.
        int lowest = Integer.MAX_VALUE;
        // Samples every second column over ±24 blocks, the hive's RX footprint, scanning each
        // upward from just above the build floor.
        for (int dx = -24; dx <= 24; dx += 2) {
            for (int dz = -24; dz <= 24; dz += 2) {
                for (int y = level.getMinBuildHeight() + 1; y < level.getMaxBuildHeight() - 1; y++) {
                    if (!level.getBlockState(new BlockPos(cx + dx, y, cz + dz)).isAir()) {
                        lowest = Math.min(lowest, y);
                        // The first hit is the column's lowest solid block; higher ones cannot
                        // lower the result.
                        break;
                    }
                }
            }
        }
        // No solid block in any sampled column: nothing to hang from.
        if (lowest == Integer.MAX_VALUE) return;
        // Example: lowest = 100 gives cy = 100 - 6 - 14 = 80, so the body spans y 66..94 and y0 =
        // 76.
        int cy = lowest - GAP_BELOW_ISLANDS - RY;
        if (cy - RY < level.getMinBuildHeight() + 4) return; // not enough void below to hang a hive in
        int y0 = cy - FLOOR_BELOW_CENTRE;

        // Seeded from the settlement seed plus 7, so a layout is fixed per world seed and cell;
        // every later draw depends on the order of the random calls below, so reordering them
        // changes the hive.
        RandomSource random = RandomSource.create(FloatingIslandSettlements.settlementSeed(level.getSeed(), job.cellX(), job.cellZ()) + 7L);
        // Packed BlockPos longs of every cell to leave empty; nothing is written to the world
        // until the materialize pass.
        Set<Long> air = new HashSet<>();
        // Every sample point of every tunnel, later used for dead ends, the third exit and tunnel
        // Baabees.
        List<Vec3> tunnelPoints = new ArrayList<>();

        // --- Chamber rooms: spread at RoomDist around the hive axis with a small angular wobble, floors
        // between ROOM_FLOOR_MIN and ROOM_FLOOR_MAX relative to y0.
        BlockPos[] rooms = new BlockPos[RoomCount];
        double[] roomAngle = new double[RoomCount];
        for (int k = 0; k < RoomCount; k++) {
            // Rooms sit 72 degrees apart, each shifted by -12..+12 degrees; k = 2 gives 132..156
            // degrees.
            roomAngle[k] = Math.toRadians(k * 72 + random.nextInt(25) - 12);
            int floor = y0 - 3 + random.nextInt(9);
            // With angle 0 the room's floor centre is (cx + 15, floor, cz); Math.round keeps it on
            // the block grid.
            rooms[k] = new BlockPos(cx + (int) Math.round(RoomDist * Math.cos(roomAngle[k])), floor,
                    cz + (int) Math.round(RoomDist * Math.sin(roomAngle[k])));
            // The floor position itself is carved, so the room's walkable surface is the block
            // below it.
            carveRoom(air, rooms[k]);
        }

        // --- Throne chamber: a dome rising from y0 ---
        carveThrone(air, cx, y0, cz);

        Body body = new Body(cx, cy, cz);

        // --- Tunnels: chain the rooms, loop the last back to room 1, link room 2 to the throne, then dead ends ---
        for (int k = 0; k + 1 < RoomCount; k++) {
            // Links rooms 0→1→2→3→4; the next call closes a loop from room 4 back to room 1,
            // leaving room 0 as a spur.
            tunnel(air, tunnelPoints, random, body, roomMiddle(rooms[k]), roomMiddle(rooms[k + 1]), false);
        }
        tunnel(air, tunnelPoints, random, body, roomMiddle(rooms[RoomCount - 1]), roomMiddle(rooms[1]), false);
        double ta = roomAngle[2];
        // Targets a point 7.5 blocks out along room 2's angle at head height, inside the 8.5-block
        // throne dome.
        tunnel(air, tunnelPoints, random, body, roomMiddle(rooms[2]),
                new Vec3(cx + Math.cos(ta) * 7.5, y0 + 1.2, cz + Math.sin(ta) * 7.5), false);
        // A snapshot: dead-end tunnels add to tunnelPoints but not to chainPoints.
        List<Vec3> chainPoints = new ArrayList<>(tunnelPoints);
        for (int i = 0; i < DEAD_ENDS && !chainPoints.isEmpty(); i++) {
            Vec3 from = chainPoints.get(random.nextInt(chainPoints.size()));
            double a = random.nextDouble() * Math.PI * 2;
            // The X and Z lengths are drawn separately, each 6..13, and the Y offset is -4..4.
            Vec3 to = from.add(Math.cos(a) * (6 + random.nextInt(8)), (random.nextInt(9) - 4), Math.sin(a) * (6 + random.nextInt(8)));
            tunnel(air, tunnelPoints, random, body, from, to, false);
        }

        // --- Exit tunnels: from rooms 0 and 3 and one chain point, outward and down through the shell ---
        Vec3[] exitFrom = { roomMiddle(rooms[0]), roomMiddle(rooms[3]),
                chainPoints.isEmpty() ? roomMiddle(rooms[1]) : chainPoints.get(random.nextInt(chainPoints.size())) };
        for (Vec3 from : exitFrom) {
            // Heads outward from the axis through the start point, turned by up to ±0.35 radians.
            double a = Math.atan2(from.z - cz, from.x - cx) + (random.nextDouble() - 0.5) * 0.7;
            // Targets lie 28 blocks from the axis, four beyond the shell, and 4..8 below cy, so
            // every exit runs outward and downward.
            Vec3 out = new Vec3(cx + Math.cos(a) * (RX + 4), cy - EXIT_DEPTH_MIN - random.nextInt(EXIT_DEPTH_SPREAD), cz + Math.sin(a) * (RX + 4));
            tunnel(air, tunnelPoints, random, body, from, out, true);
        }

        // --- Materialize: fill the ellipsoid, carved cells as air, the rest as wool ---
        for (int dx = -RX; dx <= RX; dx++) {
            // Scans the bounding box and keeps blocks whose centres fall inside the ellipsoid;
            // carved cells outside the body are never written.
            for (int dz = -RX; dz <= RX; dz++) {
                for (int dy = -RY; dy <= RY; dy++) {
                    if (body.e(cx + dx + 0.5, cy + dy + 0.5, cz + dz + 0.5) > 1) continue;
                    BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
                    // Every cell inside the body is overwritten, whatever was there before.
                    level.setBlock(pos, air.contains(pos.asLong()) ? Blocks.AIR.defaultBlockState() : woolAt(pos, cy), 2);
                }
            }
        }
        // Runs after the body is placed, so strands only fill air and never replace hive wool.
        hangFromIsland(level, random, body);

        // Honeycomb floor under the throne chamber, a honeycomb dais topped with royal wool, and a ring of blooms.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                // 72.25 is 8.5², the throne radius, so the honeycomb lies under the whole dome.
                if (dx * dx + dz * dz <= 72.25) level.setBlock(new BlockPos(cx + dx, y0 - 1, cz + dz), Blocks.HONEYCOMB_BLOCK.defaultBlockState(), 2);
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            // The 3x3 dais fills carved air at y0; the royal wool goes on its centre.
            for (int dz = -1; dz <= 1; dz++) set(level, cx + dx, y0, cz + dz, Blocks.HONEYCOMB_BLOCK.defaultBlockState());
        }
        set(level, cx, y0 + 1, cz, ModBlocks.ROYAL_WOOL.get().defaultBlockState());
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5);
            // placeBloom needs air at y0 and a solid block below, which the honeycomb floor
            // supplies.
            placeBloom(level, cx + (int) Math.round(4.5 * Math.cos(a)), y0, cz + (int) Math.round(4.5 * Math.sin(a)));
        }

        // --- Room props: one decoration kind per chamber, plus a chest in each ---
        Room[] kinds = Room.values();
        for (int k = 0; k < RoomCount; k++) {
            // Room.values() follows declaration order, so room 0 is always the nursery and room 4
            // the pantry.
            decorateRoom(level, random, kinds[k], rooms[k], roomAngle[k]);
        }

        // Inhabitants: Baabees around the shell, plus a few in the tunnels.
        for (int i = 0; i < 16; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Heights span cy - 5.6 to cy + 8.4 on a ring 27 blocks out, just outside the shell.
            double up = (random.nextDouble() - 0.4) * RY;
            spawnBaabee(level, cx + Math.cos(a) * (RX + 3), cy + up, cz + Math.sin(a) * (RX + 3));
        }
        // The emptiness guard matters because nextInt needs a positive bound.
        for (int i = 0; i < 6 && !tunnelPoints.isEmpty(); i++) {
            Vec3 p = tunnelPoints.get(random.nextInt(tunnelPoints.size()));
            // Dropped 0.4 below the sample point, which sits at tunnel mid-height.
            spawnBaabee(level, p.x, p.y - 0.4, p.z);
        }

        LOGGER.info("[BaabeeHive] built hive at {} {} {} (cell {},{})", cx, cy, cz, job.cellX(), job.cellZ());
    }

    // ---- Hanging strands: wool lines from the body up into the centre island ----

    private static void hangFromIsland(ServerLevel level, RandomSource random, Body body) {
        for (int k = 0; k < StrandCount; k++) {
            // Strands are 45 degrees apart, each shifted by -10..+10 degrees.
            double a = Math.toRadians(k * (360.0 / StrandCount) + random.nextInt(21) - 10);
            double r = RX * StrandRing;
            double sx = body.cx() + 0.5 + Math.cos(a) * r;
            double sz = body.cz() + 0.5 + Math.sin(a) * r;
            // The ellipsoid surface at 55% radius: RY · sqrt(1 - 0.55²) ≈ 14 · 0.835 ≈ 11.7 blocks
            // above the centre.
            double sy = body.cy() + 0.5 + RY * Math.sqrt(1 - StrandRing * StrandRing) - 0.5; // body surface here
            double ax = body.cx() + 0.5 + Math.cos(a) * r * StrandLean;
            double az = body.cz() + 0.5 + Math.sin(a) * r * StrandLean;
            // Anchor at the first solid block above the strand top (the island's underside).
            int anchorY = Integer.MIN_VALUE;
            // Starts two blocks above the strand top and stops StrandMaxLength above it or at the
            // build limit.
            for (int y = Mth.floor(sy) + 2; y < Math.min(level.getMaxBuildHeight() - 1, Mth.floor(sy) + StrandMaxLength); y++) {
                if (!level.getBlockState(BlockPos.containing(ax, y, az)).isAir()) { anchorY = y; break; }
            }
            // No anchor: this strand is skipped and the others still run.
            if (anchorY == Integer.MIN_VALUE) continue;
            Vec3 from = new Vec3(sx, sy, sz);
            Vec3 to = new Vec3(ax, anchorY + 0.5, az);
            Vec3 d = to.subtract(from);
            // Samples every 0.3 blocks, finer than one block, so no block along the line is
            // missed.
            int n = (int) Math.ceil(d.length() / 0.3);
            BlockPos last = null;
            for (int i = 0; i <= n; i++) {
                BlockPos p = BlockPos.containing(from.add(d.scale(i / (double) n)));
                // Several samples in the same block place it only once.
                if (p.equals(last)) continue;
                // When a step changes both height and column, a block at the new column's old
                // height bridges the two.
                if (last != null && last.getY() != p.getY() && (last.getX() != p.getX() || last.getZ() != p.getZ())) {
                    BlockPos joint = new BlockPos(p.getX(), last.getY(), p.getZ());
                    if (level.getBlockState(joint).isAir()) level.setBlock(joint, Blocks.WHITE_WOOL.defaultBlockState(), 2);
                }
                // Only air is filled; island and body blocks along the line stay.
                if (level.getBlockState(p).isAir()) level.setBlock(p, Blocks.WHITE_WOOL.defaultBlockState(), 2);
                last = p;
            }
        }
    }

    // ---- Geometry: the body as an axis-aligned ellipsoid (e <= 1 is inside) ----

    private record Body(int cx, int cy, int cz) {
        /**
         * Normalised squared distance from the point (cx+0.5, cy+0.5, cz+0.5); 1 is the surface. A
         * block centre RX blocks out along X scores exactly 1 and is kept by the materialize pass.
         */
        double e(double x, double y, double z) {
            return sq((x - cx - 0.5) / RX) + sq((y - cy - 0.5) / RY) + sq((z - cz - 0.5) / RX);
        }
    }

    private static Vec3 roomMiddle(BlockPos floor) {
        // At this height a blob carves the floor-level cell and the one above it, matching the
        // room's open floor.
        return new Vec3(floor.getX() + 0.5, floor.getY() + 1.2, floor.getZ() + 0.5);
    }

    private static void carveRoom(Set<Long> air, BlockPos floor) {
        // ceil(4.2) = 5 bounds the scan; dy runs 0..5 upward only, so the room is a dome standing
        // on its floor.
        int r = (int) Math.ceil(RoomRx);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = 0; dy <= (int) Math.ceil(RoomRy); dy++) {
                    // Example: dx = 4, dz = 0, dy = 0 scores (4/4.2)² ≈ 0.91 and is carved; dx = 5
                    // scores ≈ 1.42 and is not.
                    if (sq(Math.sqrt(dx * dx + dz * dz) / RoomRx) + sq(dy / RoomRy) <= 1) {
                        air.add(BlockPos.asLong(floor.getX() + dx, floor.getY() + dy, floor.getZ() + dz));
                    }
                }
            }
        }
    }

    private static void carveThrone(Set<Long> air, int cx, int y0, int cz) {
        // Scans 9 blocks out and 0..11 up, giving a half-ellipsoid dome whose base at y0 is open.
        int r = (int) Math.ceil(ThroneR);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int fy = 0; fy <= (int) Math.ceil(ThroneH); fy++) {
                    if (sq(Math.sqrt(dx * dx + dz * dz) / ThroneR) + sq(fy / ThroneH) <= 1) {
                        air.add(BlockPos.asLong(cx + dx, y0 + fy, cz + dz));
                    }
                }
            }
        }
    }

    /** March a blob tunnel from {@code from} toward {@code to} with a smoothed, jittered heading, recording each
     *  sample point. Interior tunnels are pushed back toward the core once they stray past TUNNEL_MAX_E; exit
     *  tunnels stop as soon as they break through the shell. If the step budget runs out, the remaining gap is
     *  carved straight. */
    private static void tunnel(Set<Long> air, List<Vec3> points, RandomSource random, Body body, Vec3 from, Vec3 to, boolean isExit) {
        Vec3 p = from;
        Vec3 dir = to.subtract(from).normalize();
        for (int step = 0; step < TUNNEL_MAX_STEPS; step++) {
            Vec3 want = to.subtract(p);
            // Within one block of the target the tunnel is finished; no closing corridor is
            // carved.
            if (want.length() < 1.0) return;
            // Vertical noise is scaled by 0.8, so tunnels wander less up and down than sideways.
            Vec3 jitter = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.8, random.nextGaussian());
            // Drift heading toward the goal blended with noise (the heading smooths — no self-overlap switchbacks).
            dir = dir.scale(0.6).add(want.normalize().scale(0.45)).add(jitter.scale(0.35)).normalize();
            p = p.add(dir.scale(TUNNEL_STEP));
            double e = body.e(p.x, p.y, p.z);
            if (isExit) {
                // Tested before carving, so the last blob carved is at e <= 1.05 and its one-block
                // reach opens the hole in the shell.
                if (e > 1.05) return; // broke clean through the wall, tunnel done
            } else if (e > TUNNEL_MAX_E) {
                // Undo the step and bias back toward the core instead of carving through the shell.
                p = p.subtract(dir.scale(TUNNEL_STEP));
                p = p.add(new Vec3(body.cx() + 0.5 - p.x, body.cy() + 0.5 - p.y, body.cz() + 0.5 - p.z).normalize().scale(0.6));
            }
            carveBlob(air, p);
            // Recorded as well as carved, so dead ends and Baabees can reuse the point.
            points.add(p);
        }
        // Close any remaining gap onto the exact end point (a short straight corridor).
        Vec3 rest = to.subtract(p);
        // Samples every 0.5 blocks from just past p up to the exact target.
        int n = (int) Math.ceil(rest.length() / 0.5);
        for (int i = 1; i <= n; i++) {
            Vec3 q = p.add(rest.scale(i / (double) n));
            if (!isExit && body.e(q.x, q.y, q.z) > TUNNEL_MAX_E) continue;
            carveBlob(air, q);
        }
    }

    private static void carveBlob(Set<Long> air, Vec3 p) {
        // The scan covers ±1 horizontally and ±2 vertically around the containing block, enough
        // for half-sizes 1.0 and 1.25.
        int bx = Mth.floor(p.x), by = Mth.floor(p.y), bz = Mth.floor(p.z);
        for (int x = bx - 1; x <= bx + 1; x++) {
            for (int y = by - 2; y <= by + 2; y++) {
                for (int z = bz - 1; z <= bz + 1; z++) {
                    if (sq((x + 0.5 - p.x) / TUNNEL_HALF_WIDTH)
                            + sq((y + 0.5 - p.y) / TUNNEL_HALF_HEIGHT)
                            + sq((z + 0.5 - p.z) / TUNNEL_HALF_WIDTH) <= 1) {
                        air.add(BlockPos.asLong(x, y, z));
                    }
                }
            }
        }
    }

    /** Wool colour by height with per-block hashed noise: pink/lime/green crown, brown middle, and a
     *  light-blue/blue underside. */
    private static BlockState woolAt(BlockPos pos, int cy) {
        // Multiplying the packed position by an odd constant scrambles its bits, giving stable
        // per-block noise, so the same block always gets the same colour.
        long h = BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()) * 0x9E3779B97F4A7C15L;
        // h >>> 40 is non-negative, so roll is always 0..99.
        int roll = (int) ((h >>> 40) % 100);
        // The noise term is 0..24 minus 12, i.e. ±0.12; y = cy + 7 gives 0.5 and may land in the
        // crown or the middle band.
        double rel = (pos.getY() - cy) / (double) RY + (((h >>> 20) % 25) - 12) / 100.0;
        // Crown: 6% pink, 12% lime, the other 82% green.
        if (rel > 0.45) {
            if (roll < 6) return Blocks.PINK_WOOL.defaultBlockState();
            if (roll < 18) return Blocks.LIME_WOOL.defaultBlockState();
            return Blocks.GREEN_WOOL.defaultBlockState();
        } else if (rel > -0.35) {
            // Above 0.3 in the middle band, one block in four turns green.
            if (rel > 0.3 && roll < 25) return Blocks.GREEN_WOOL.defaultBlockState();
            return Blocks.BROWN_WOOL.defaultBlockState();
        } else if (rel > -0.5 && roll < 30) {
            return Blocks.BROWN_WOOL.defaultBlockState();
        }
        // Underside: rolls 0..64 give light blue, 65..99 blue.
        return roll < 65 ? Blocks.LIGHT_BLUE_WOOL.defaultBlockState() : Blocks.BLUE_WOOL.defaultBlockState();
    }

    // ---- Rooms ----

    private static void decorateRoom(ServerLevel level, RandomSource random, Room room, BlockPos floor, double a) {
        int rx = floor.getX(), rz = floor.getZ(), y0 = floor.getY();
        // The chest sits 2.5 blocks from the room centre along the room's angle, on the side away
        // from the axis; angle 0 gives rx + 3 after rounding.
        int chestX = rx + (int) Math.round(2.5 * Math.cos(a));
        int chestZ = rz + (int) Math.round(2.5 * Math.sin(a));
        // Direction.fromYRot snaps the room angle plus 90 degrees to a horizontal facing.
        Direction facing = Direction.fromYRot(Math.toDegrees(a) + 90.0);
        switch (room) {
            case NURSERY -> {            // twin Baabee spawners + bloom beds
                spawner(level, random, rx - 1, y0, rz + 1, ModEntities.BAABEE.get());
                spawner(level, random, rx + 1, y0, rz - 1, ModEntities.BAABEE.get());
                for (int i = 0; i < 6; i++) placeBloom(level, rx + random.nextInt(5) - 2, y0, rz + random.nextInt(5) - 2);
            }
            case SILK_SNARE -> {         // cobweb drapes under the dome (sparse — the room stays climbable)
                for (int dx = -4; dx <= 4; dx++) {
                    for (int dy = 0; dy <= 4; dy++) {
                        for (int dz = -4; dz <= 4; dz++) {
                            BlockPos p = new BlockPos(rx + dx, y0 + dy, rz + dz);
                            // Only air cells are webbed, each with 35% chance; the spawner and
                            // chest placed afterwards overwrite whatever is at their spots.
                            if (level.getBlockState(p).isAir() && random.nextFloat() < 0.35f) level.setBlock(p, Blocks.COBWEB.defaultBlockState(), 2);
                        }
                    }
                }
                spawner(level, random, rx, y0, rz, ModEntities.BAA_GUARD.get());
            }
            case BROOD_CELLS -> {        // four honeycomb pillars around a larva spawner
                int[][] pillars = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};
                for (int[] p : pillars) {
                    // Each pillar is three blocks tall, written whatever was there.
                    for (int dy = 0; dy < 3; dy++) set(level, rx + p[0], y0 + dy, rz + p[1], Blocks.HONEYCOMB_BLOCK.defaultBlockState());
                }
                spawner(level, random, rx, y0, rz, ModEntities.BAABEE_LARVA.get());
            }
            case HONEY_VAULT -> {        // honey floor + bee nests in the walls, bees waiting
                for (int dx = -4; dx <= 4; dx++) {
                    for (int dz = -4; dz <= 4; dz++) {
                        BlockPos under = new BlockPos(rx + dx, y0 - 1, rz + dz);
                        // Honey replaces the floor only where the cell above is open, so only
                        // under the carved room.
                        if (level.getBlockState(under.above()).isAir()) level.setBlock(under, Blocks.HONEY_BLOCK.defaultBlockState(), 2);
                    }
                }
                set(level, rx - 3, y0 + 2, rz, Blocks.BEE_NEST.defaultBlockState());
                set(level, rx + 3, y0 + 2, rz, Blocks.BEE_NEST.defaultBlockState());
                spawner(level, random, rx, y0, rz, EntityType.BEE);
            }
            case BLOOM_PANTRY -> {       // nothing but bloom beds
                // Blooms that land on an occupied or unsupported cell are dropped by placeBloom,
                // so fewer than 14 may appear.
                for (int i = 0; i < 14; i++) placeBloom(level, rx + random.nextInt(7) - 3, y0, rz + random.nextInt(7) - 3);
            }
        }

        // The chamber's chest, with its loot table set on the block entity.
        BlockPos chest = new BlockPos(chestX, y0, chestZ);
        // Placed last, so it replaces any web, bloom or pillar at that spot.
        level.setBlock(chest, ModBlocks.HIVE_CHEST.get().defaultBlockState().setValue(HiveChestBlock.FACING, facing), 2);
        RandomizableContainerBlockEntity.setLootTable(level, random, chest, (room == Room.BLOOM_PANTRY) ? PANTRY_LOOT : ROOM_LOOT);
    }

    private static void spawner(ServerLevel level, RandomSource random, int x, int y, int z, EntityType<?> type) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 2);
        // Without a spawner block entity the block stays an unconfigured spawner.
        if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner)) return;
        CompoundTag entity = new CompoundTag();
        // Only the id is stored, so spawned mobs start with default data.
        entity.putString("id", ForgeRegistries.ENTITY_TYPES.getKey(type).toString());
        // Allow spawning at any block and sky light level, so dark hive rooms still produce.
        SpawnData data = new SpawnData(entity, Optional.of(new SpawnData.CustomSpawnRules(
                new InclusiveRange<>(0, 15), new InclusiveRange<>(0, 15))));
        CompoundTag tag = new CompoundTag();
        // orElseThrow raises if encoding fails; the tick handler logs it and still marks the
        // cluster built.
        tag.put("SpawnData", SpawnData.CODEC.encodeStart(NbtOps.INSTANCE, data).result().orElseThrow());
        spawner.getSpawner().load(level, pos, tag);
        // Marks the block entity changed so its new spawn data is saved.
        spawner.setChanged();
    }

    private static void placeBloom(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Requires an empty cell on a non-air block, so blooms never float or replace anything.
        if (!level.getBlockState(pos).isAir() || level.getBlockState(pos.below()).isAir()) return;
        // Only the DOWN face is set, so the flower lies on the floor.
        level.setBlock(pos, ModBlocks.SKY_FLOWERS.get().defaultBlockState()
                .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true), 2);
    }

    private static void spawnBaabee(ServerLevel level, double x, double y, double z) {
        BaabeeEntity b = ModEntities.BAABEE.get().create(level);
        // create may return null; the Baabee is then skipped.
        if (b == null) return;
        b.moveTo(x, y, z, level.random.nextFloat() * 360.0f, 0.0f);
        // Spawned as STRUCTURE with no spawn group data and no extra tag.
        b.finalizeSpawn(level, level.getCurrentDifficultyAt(b.blockPosition()), MobSpawnType.STRUCTURE, null, null);
        level.addFreshEntity(b);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, 2); // 2 = no neighbour updates during build
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Saved set of cluster keys whose hive roll has been resolved (built, skipped or failed). */
    public static class HiveData extends SavedData {
        /**
         * Key in the level's data storage, so each level keeps its own set.
         */
        private static final String ID = "goldswands_baabee_hives";

        /**
         * Packed cell keys from FloatingIslandSettlementData.key; package-visible so queueIfCentre
         * can read it directly.
         */
        final Set<Long> built = new HashSet<>();

        static HiveData get(ServerLevel level) {
            // Loads the saved set if present, otherwise creates an empty one and keeps it in
            // storage.
            return level.getDataStorage().computeIfAbsent(HiveData::load, HiveData::new, ID);
        }

        void markBuilt(long key) {
            built.add(key);
            // Without setDirty the new key would not be written at the next save.
            setDirty();
        }

        static HiveData load(CompoundTag tag) {
            HiveData data = new HiveData();
            // A missing entry reads as an empty array, giving an empty set.
            for (long l : tag.getLongArray("Built")) data.built.add(l);
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag) {
            // Written as one long array in the set's iteration order, which load does not depend
            // on.
            tag.putLongArray("Built", built.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
