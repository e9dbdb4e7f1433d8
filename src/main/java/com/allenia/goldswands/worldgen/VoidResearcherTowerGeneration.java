/*
 * Picks at most one tower site per 1024-block cell of the End from a seeded hash and a terrain
 * flatness search, and keeps it clear of town and laboratory sites. Every 40 ticks a scan of
 * players in the End queues a Job for each unbuilt site within 200 blocks. The server tick then
 * works only on the head of the queue: it designs the whole tower into an ordered
 * position-to-state map once, places it over as many ticks as the per-tick budget needs, and then
 * fills chests, sets spawners, adds shulkers and records the cell as built in saved data. The
 * static queue, sets and site cache are shared by the scan, the tick handler and the locate
 * command, and are cleared when the server stops.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The void researcher's tower in the End: at most one site per {@value #CELL}-block cell,
 * kept clear of town and laboratory sites, and built block by block over several server
 * ticks once a player comes near. The rooftop carries the invocation block.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidResearcherTowerGeneration {
    private VoidResearcherTowerGeneration() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String ID = "goldswands:void_researcher_tower";

    /**
     * Side of a square site cell in blocks; cell (cx, cz) spans x from cx*1024 to cx*1024+1023.
     */
    private static final int CELL = 1024;
    /**
     * A cell can hold a site only when its hash is divisible by this, so roughly one cell in two.
     */
    private static final int ONE_IN = 2;
    private static final int MIN_DISTANCE = 1000; // minimum distance from the world origin

    /**
     * Horizontal distance within which a player triggers building.
     */
    private static final int SCAN_RANGE = 200;
    private static final int RADIUS = 8;
    private static final int FLOOR_HEIGHT = 12;
    private static final int FLOORS = 6;
    private static final int ROOF_RADIUS = RADIUS + 3;
    private static final int FOUNDATION_RADIUS = RADIUS + 5;
    /**
     * Stairs fill the ring STAIR_INNER <= d < INNER, which is inside the wall, since wall blocks
     * start at d >= INNER.
     */
    private static final double STAIR_INNER = 5.0;
    private static final double INNER = 7.5;

    /**
     * Hard cap on placements per tick; the nanosecond budget below usually ends a tick's batch
     * earlier.
     */
    private static final int BLOCKS_PER_TICK = 5000;
    private static final long TICK_BUDGET_NANOS = 6_000_000L;

    private static final long SALT = 0x56_54_57_52L;

    // ------------------------------------------------------------------ job

    private static final class Job {
        /**
         * One tower build: the planned blocks and the extras applied after the last block is
         * placed.
         */
        final ServerLevel level;
        final long key;
        final BlockPos centre;
        /**
         * Insertion-ordered, so blocks are placed in design order; a later set on the same
         * position replaces the state but keeps the position's first place in that order.
         */
        final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        /**
         * Chest positions to loot table ids, applied only after every block has been placed, so
         * the chest blocks already exist.
         */
        final Map<BlockPos, ResourceLocation> chests = new LinkedHashMap<>();
        final Map<BlockPos, EntityType<?>> spawners = new LinkedHashMap<>();
        final List<BlockPos> shulkers = new ArrayList<>();
        final RandomSource random;
        /**
         * Null until the first tick that works on the job; it then walks blocks across ticks and
         * keeps its place between them.
         */
        Iterator<Map.Entry<BlockPos, BlockState>> cursor;

        Job(ServerLevel level, long key, BlockPos centre) {
            this.level = level;
            this.key = key;
            this.centre = centre;
            // Seeded from the cell key mixed with the same constant as SALT, so every random
            // choice in the design depends only on the cell key.
            this.random = RandomSource.m_216335_(key ^ 0x56_54_57_52L);
        }

        void set(int x, int y, int z, BlockState state) {
            blocks.put(new BlockPos(x, y, z), state);
        }
    }

    /**
     * FIFO of builds; only the head is worked on, and it is removed once done or failed.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();
    /**
     * Cell keys that have a Job in PENDING, so several players near one site queue it only once.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /**
     * Cell keys that need no more scanning: no site, already built, or finished this run.
     */
    private static final Set<Long> VERIFIED = new HashSet<>();
    /**
     * Cache of siteOf results per cell key, holding NONE for cells known to have no site.
     */
    private static final Map<Long, BlockPos> SITES = new HashMap<>();
    /**
     * Marks a cached "no site"; it is compared by identity, and its y of Integer.MIN_VALUE cannot
     * be a real site.
     */
    private static final BlockPos NONE = new BlockPos(0, Integer.MIN_VALUE, 0);

    // ------------------------------------------------------------------ site

    private static long key(long cx, long cz) {
        // Packs cell x into the low 32 bits and cell z into the high 32 bits; masking stops a
        // negative cx from filling the high half, so (-1, 0) becomes 0x00000000FFFFFFFF.
        return (cx & 0xFFFF_FFFFL) | ((cz & 0xFFFF_FFFFL) << 32);
    }

    private static long hash(long a, long b, long salt) {
        // Multiplies each input by its own odd constant and XORs them, then applies shift and
        // multiply rounds so that neighbouring cells give unrelated bits.
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ salt * 1609587929392839161L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return h;
    }

    private static int ground(ServerLevel level, int x, int z) {
        // Height of the WORLD_SURFACE_WG heightmap at (x, z), taken through the level's chunk
        // source.
        return level.m_7726_().m_8481_()
                .m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
    }

    @Nullable
    public static BlockPos siteOf(ServerLevel level, long cx, long cz) {
        // Because the cache holds NONE for "no site", a cached miss is told apart from a cell not
        // yet computed, and computeSite runs at most once per cell per server run.
        long k = key(cx, cz);
        BlockPos cached = SITES.get(k);
        if (cached != null) {
            return cached == NONE ? null : cached;
        }
        BlockPos site = computeSite(level, cx, cz);
        SITES.put(k, site == null ? NONE : site);
        return site;
    }

    @Nullable
    private static BlockPos computeSite(ServerLevel level, long cx, long cz) {
        // The salt mixes in a per-level value, so the same cell can hold a site in one world and
        // not in another.
        long h = hash(cx, cz, SALT + level.m_7328_());
        if (Math.floorMod(h, ONE_IN) != 0) return null;
        // Offsets run from 160 to 863, so x0 stays at least 160 blocks inside the cell; for cx =
        // 2, x0 falls between 2208 and 2911.
        int x0 = (int) (cx * CELL) + 160 + Math.floorMod(h >>> 8, 704);
        int z0 = (int) (cz * CELL) + 160 + Math.floorMod(h >>> 24, 704);
        // Uses the raw hashed point, before the flatness search moves it by up to 64 blocks.
        if (Math.hypot(x0, z0) < MIN_DISTANCE) return null;

        // the flattest spot in a coarse window: count ground samples around each candidate
        // that lie above the floor and within six blocks of its height
        int floor = level.m_141937_() + 10;
        // Candidates form a 9 by 9 grid 16 blocks apart around (x0, z0); each one is scored on a 5
        // by 5 grid of samples 6 blocks apart, its own column included, so the highest score is
        // 25.
        BlockPos best = null;
        int bestScore = 0;
        for (int i = -4; i <= 4; i++) {
            for (int j = -4; j <= 4; j++) {
                int x = x0 + i * 16;
                int z = z0 + j * 16;
                int centre = ground(level, x, z);
                // Columns no higher than the floor have no usable terrain, such as open void, and
                // are skipped.
                if (centre <= floor) continue;
                int score = 0;
                for (int a = -2; a <= 2; a++) {
                    for (int b = -2; b <= 2; b++) {
                        int g = ground(level, x + a * 6, z + b * 6);
                        if (g > floor && Math.abs(g - centre) <= 6) score++;
                    }
                }
                // Only a strictly higher score replaces the best, so on a tie the candidate found
                // first (lowest i, then lowest j) is kept; at least 18 of the 25 samples must
                // pass.
                if (score > bestScore) {
                    bestScore = score;
                    best = new BlockPos(x, centre, z);
                }
            }
        }
        // enough level ground around the spot, else no tower
        if (bestScore < 18 || best == null) return null;

        // never within a hundred blocks of any town site
        long tx = Math.floorDiv(best.m_123341_(), 1024);
        // Towns use 1024-block cells, so the town cells around the spot, its own included, cover
        // every town within 100 blocks.
        long tz = Math.floorDiv(best.m_123343_(), 1024);
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                BlockPos town = DeadEndTownGeneration.siteOf(level, tx + dx, tz + dz);
                // Both points are compared at the town's y, so the check is horizontal: a squared
                // distance under 10000 means closer than 100 blocks.
                if (town != null && town.m_123331_(best.m_175288_(town.m_123342_())) < 10_000D) return null;
            }
        }
        // the same rule for labs
        long lx = Math.floorDiv(best.m_123341_(), 1536);
        // Labs use 1536-block cells; the same 3 by 3 neighbourhood is checked for them.
        long lz = Math.floorDiv(best.m_123343_(), 1536);
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                BlockPos lab = AbandonedLaboratoryGeneration.siteOf(level, lx + dx, lz + dz);
                if (lab != null && lab.m_123331_(best.m_175288_(lab.m_123342_())) < 10_000D) return null;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ driving

    private static void scan(ServerLevel level) {
        // Players in the End; computeSite and the 200-block limit below decide what gets queued.
        for (ServerPlayer player : level.m_6907_()) {
            // no site can lie this close to the origin, so skip players near it
            if (Math.hypot(player.m_20185_(), player.m_20189_()) < 800) continue;
            // Cell of the player; the 3 by 3 cells around it are checked, because a site within
            // 200 blocks can lie in a neighbouring cell.
            long bx = Math.floorDiv(player.m_146903_(), CELL);
            long bz = Math.floorDiv(player.m_146907_(), CELL);
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    long cx = bx + dx;
                    long cz = bz + dz;
                    long k = key(cx, cz);
                    // Skipping queued and verified cells keeps a cell from being queued twice and
                    // avoids repeating the saved-data lookup.
                    if (VERIFIED.contains(k) || QUEUED.contains(k)) continue;
                    BlockPos site = siteOf(level, cx, cz);
                    // A cell with no site is final for this run and becomes verified.
                    if (site == null) {
                        VERIFIED.add(k);
                        continue;
                    }
                    // A site too far away is not marked verified, so the cell is checked again on
                    // later scans as players move.
                    if (site.m_123331_(player.m_20183_().m_175288_(site.m_123342_())) > 200 * 200) continue;
                    // Built state comes from saved data, so a tower built before a restart is not
                    // queued again.
                    if (Data.get(level).built.contains(k)) {
                        VERIFIED.add(k);
                    } else {
                        QUEUED.add(k);
                        PENDING.addLast(new Job(level, k, site));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Scans on ticks 20, 60, 100 and so on, which is once every two seconds at 20 ticks per
        // second.
        if (server.m_129921_() % 40 == 20) {
            ServerLevel end = server.m_129880_(Level.f_46430_);
            if (end != null && !end.m_6907_().isEmpty()) scan(end);
        }

        Job job = PENDING.peek();
        if (job == null) return;
        try {
            // The design is computed lazily on the first tick that reaches this job, not when the
            // job is queued.
            if (job.cursor == null) {
                design(job);
                job.cursor = job.blocks.entrySet().iterator();
            }
            long start = System.nanoTime();
            int placed = 0;
            while (job.cursor.hasNext() && placed < BLOCKS_PER_TICK) {
                Map.Entry<BlockPos, BlockState> e = job.cursor.next();
                job.level.m_7731_(e.getKey(), e.getValue(), 2);
                placed++;
                // The clock is checked only once every 256 placements to keep the check cheap;
                // with a 6 ms budget, a batch that has passed it at 512 placements ends there and
                // carries on next tick.
                if (placed % 256 == 0 && System.nanoTime() - start > TICK_BUDGET_NANOS) break;
            }
            // Blocks remain, so the job stays at the head of the queue and continues next tick.
            if (job.cursor.hasNext()) return;
            // Chests get loot tables only now, when their blocks are already in the level.
            for (Map.Entry<BlockPos, ResourceLocation> chest : job.chests.entrySet()) {
                RandomizableContainerBlockEntity.m_222766_(job.level, job.random, chest.getKey(), chest.getValue());
            }
            // Only positions whose block entity really is a spawner are set; any other is skipped.
            for (Map.Entry<BlockPos, EntityType<?>> spawner : job.spawners.entrySet()) {
                if (job.level.m_7702_(spawner.getKey()) instanceof SpawnerBlockEntity be) {
                    be.m_252803_(spawner.getValue(), job.random);
                    be.m_6596_();
                }
            }
            // Each shulker is centred on its block at x + 0.5, z + 0.5 and standing on the block's
            // y.
            for (BlockPos at : job.shulkers) {
                Shulker shulker = EntityType.f_20521_.m_20615_(job.level);
                if (shulker == null) continue;
                shulker.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
                shulker.m_21530_();
                job.level.m_7967_(shulker);
            }
            // Built is recorded only after every step has run, so a build cut short by a server
            // stop leaves its cell unbuilt and it is queued again later.
            Data.get(job.level).markBuilt(job.key);
            VERIFIED.add(job.key);
            finish(job);
        } catch (Exception e) {
            LOGGER.error("[VoidResearcherTower] failed at {}", job.centre, e);
            // A failed build is dropped but not marked built or verified, so a later scan can
            // queue the same cell again.
            finish(job);
        }
    }

    /**
     * Assumes the job is the current head, as in both calls, because poll removes the head
     * whatever it is.
     */
    private static void finish(Job job) {
        PENDING.poll();
        QUEUED.remove(job.key);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Empties all static state, so a new server in the same process, possibly with another
        // world, starts with no cached sites or queue.
        PENDING.clear();
        QUEUED.clear();
        VERIFIED.clear();
        SITES.clear();
    }

    // ------------------------------------------------------------------ design

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState END_STONE = Blocks.f_50259_.m_49966_();
    private static final BlockState BRICKS = Blocks.f_50443_.m_49966_();
    private static final BlockState PURPUR = Blocks.f_50492_.m_49966_();
    private static final BlockState PILLAR = Blocks.f_50441_.m_49966_();
    private static final BlockState OBSIDIAN = Blocks.f_50080_.m_49966_();
    private static final BlockState CRYING = Blocks.f_50723_.m_49966_();
    private static final BlockState GLASS = Blocks.f_50210_.m_49966_();
    private static final BlockState DARK_GLASS = Blocks.f_50215_.m_49966_();
    private static final BlockState FROGLIGHT = Blocks.f_220861_.m_49966_();
    private static final BlockState END_ROD = Blocks.f_50489_.m_49966_();

    /** Random wall block: mostly bricks, with purpur, obsidian, crying obsidian and end stone. */
    private static BlockState wallBlock(RandomSource r) {
        // Out of 20: bricks 13, purpur 2, obsidian 2, crying obsidian 1, end stone 2.
        int roll = r.m_188503_(20);
        return roll < 13 ? BRICKS : roll < 15 ? PURPUR : roll < 17 ? OBSIDIAN : roll < 18 ? CRYING : END_STONE;
    }

    /** y of the floor slab of storey {@code k}. */
    private static int floorY(int base, int k) {
        // Storey 0's slab is at base - 1, one below the centre's y; with a base of 64 the slabs
        // lie at 63, 75, 87 and so on, 12 apart.
        return base + FLOOR_HEIGHT * k - 1;
    }

    private static void design(Job job) {
        RandomSource r = job.random;
        int cx = job.centre.m_123341_();
        int cz = job.centre.m_123343_();
        int y = job.centre.m_123342_();
        // Slab of the storey above the top one, which is the roof: y + 71.
        int roof = floorY(y, FLOORS);

        // ------------------------------------------------------------------ foundation and plinth
        int rr = FOUNDATION_RADIUS;
        for (int dx = -rr; dx <= rr; dx++) {
            for (int dz = -rr; dz <= rr; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > rr) continue;
                // end stone reaching down, deeper toward the centre
                int depth = 4 + (int) ((rr - d) * 1.1);
                // Depth runs from 4 at the rim (d = 13) up to 4 + 14 = 18 at the centre; h starts
                // at 2 because y - 1 is the plinth.
                for (int h = 2; h <= depth; h++) {
                    int by = y - h;
                    // Stops a little above the bottom of the level, so the foundation never
                    // reaches the lowest layers.
                    if (by <= job.level.m_141937_() + 1) break;
                    job.set(cx + dx, by, cz + dz, END_STONE);
                }
                // plinth, with the ground around the tower cleared
                job.set(cx + dx, y - 1, cz + dz, d > RADIUS + 0.5 && r.m_188503_(4) == 0 ? END_STONE : BRICKS);
                // Outside the wall radius of 8.5 the eight layers above the plinth are cleared, so
                // terrain does not bury the tower's foot.
                if (d > RADIUS + 0.5) {
                    for (int h = 0; h <= 7; h++) job.set(cx + dx, y + h, cz + dz, AIR);
                }
            }
        }

        // ------------------------------------------------------------------ walls: ribbed, with a window per bay
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double d = Math.hypot(dx, dz);
                if (d >= RADIUS + 0.5) continue;
                int x = cx + dx;
                int z = cz + dz;
                // Positions between 7.5 and 8.5 from the centre form the wall, a ring about one
                // block thick; everything nearer the centre is interior.
                boolean wall = d >= INNER;
                // Angle of the column around the centre in whole degrees, from 0 to 359.
                int deg = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx))), 360);
                // Ribs take the first four degrees (0 to 3) after each multiple of 45, giving
                // eight pillar lines up the wall.
                boolean rib = Math.floorMod(deg, 45) <= 3;
                for (int by = y - 1; by < roof; by++) {
                    // Height within the storey, where 0 is a slab row; it runs from 0 to 11.
                    int level = Math.floorMod(by - y + 1, FLOOR_HEIGHT);
                    if (!wall) {
                        // interior: a brick course at every floor level, air between
                        job.set(x, by, z, level == 0 ? BRICKS : AIR);
                        continue;
                    }
                    BlockState s = rib ? PILLAR : wallBlock(r);
                    // Windows sit from 22 to 26 degrees past each multiple of 45, between the
                    // ribs, four to eight blocks above each slab; the top row gets the other
                    // glass.
                    if (!rib && Math.floorMod(deg - 22, 45) <= 4 && level >= 4 && level <= 8) {
                        s = level == 8 ? DARK_GLASS : GLASS; // a tall window per bay
                    }
                    job.set(x, by, z, s);
                }
            }
        }

        // ------------------------------------------------------------------ floors
        for (int k = 0; k < FLOORS; k++) {
            // Rewrites the interior of each slab row that the wall pass filled with bricks, using
            // the storey's own pattern.
            int slab = floorY(y, k);
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d >= INNER) continue;
                    job.set(cx + dx, slab, cz + dz, floorBlock(k, d, r));
                }
            }
        }

        // ------------------------------------------------------------------ roof with parapet
        int rrr = ROOF_RADIUS;
        for (int dx = -rrr; dx <= rrr; dx++) {
            for (int dz = -rrr; dz <= rrr; dz++) {
                double d = Math.hypot(dx, dz);
                if (d >= rrr + 0.5) continue;
                int x = cx + dx;
                int z = cz + dz;
                // Round rings where the rounded distance is a multiple of 4 (4 and 8) are
                // obsidian; the centre within 1.6 is crying obsidian.
                job.set(x, roof, z, d < 1.6 ? CRYING
                        : (int) Math.round(d) % 4 == 0 ? OBSIDIAN
                        : r.m_188503_(8) == 0 ? END_STONE : BRICKS);
                if (d >= RADIUS + 0.5) {
                    job.set(x, roof - 1, z, d < RADIUS + 2.5 ? BRICKS : PURPUR); // drip edge
                    if (d < RADIUS + 2.0) job.set(x, roof - 2, z, BRICKS);       // soffit
                }
                // Clears eight layers above the whole roof disc; the parapet, posts, stairwell cut
                // and invocation block are set afterwards and replace this air.
                for (int h = 1; h <= 8; h++) job.set(x, roof + h, z, AIR);
                if (d >= RADIUS + 2.5) {
                    job.set(x, roof + 1, z, PURPUR);
                    int deg = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx))), 360);
                    // The extra block stands on alternate 8-degree arcs (0 to 7, 16 to 23, and so
                    // on), which notches the parapet.
                    if ((deg / 8) % 2 == 0) job.set(x, roof + 2, z, Blocks.f_50469_.m_49966_());
                }
            }
        }

        // four obsidian posts on the diagonals, each topped with an end rod
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 4 + i * Math.PI / 2.0;
            // At radius 9 on the diagonals, cos(pi/4)*9 is about 6.36 and rounds to 6, so the
            // posts stand at (±6, ±6).
            int x = cx + (int) Math.round(Math.cos(a) * 9.0);
            int z = cz + (int) Math.round(Math.sin(a) * 9.0);
            for (int h = 1; h <= 4; h++) job.set(x, roof + h, z, h == 3 ? CRYING : OBSIDIAN);
            // The end rod is oriented UP and crowns the post at roof + 5.
            job.set(x, roof + 5, z, END_ROD.m_61124_(EndRodBlock.f_52588_, Direction.UP));
        }

        // ------------------------------------------------------------------ spiral stairs, floor to floor
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double d = Math.hypot(dx, dz);
                if (d < STAIR_INNER || d >= INNER) continue;
                // Angle rounded to a tenth of a degree and turned back into radians in [0, 2pi),
                // so each column's height is not thrown off by floating-point noise.
                double theta = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) * 10), 3600) / 3600.0 * Math.PI * 2;
                for (int k = 0; k < FLOORS; k++) {
                    double rel = relAngle(theta, k);
                    // Tread height above the slab is 12 times the fraction of the turn, so at half
                    // a turn the tread is 6 above the slab.
                    int tread = treadY(y, k, theta);
                    // top storey: every fourth segment of the stair is left open
                    boolean gap = false;
                    if (k == FLOORS - 1) {
                        // Divides the turn into 24 arcs of 15 degrees; arcs 2, 6, 10, 14 and 18
                        // stay open.
                        int seg = (int) (rel / (Math.PI / 12));
                        gap = seg >= 2 && seg < 22 && seg % 4 == 2;
                    }
                    if (!gap) {
                        // 1/d radians is about one block of arc at distance d, so this compares
                        // each tread with the block just behind it on the climb.
                        double inc = 1.0 / d;
                        BlockState s = PURPUR;
                        // A stair block goes only where the height has just risen; the other
                        // treads at that height stay purpur.
                        if (rel >= inc && treadY(y, k, theta - inc) < tread) {
                            s = Blocks.f_50442_.m_49966_().m_61124_(StairBlock.f_56841_, tangent(theta));
                        }
                        job.set(cx + dx, tread, cz + dz, s);
                    } else {
                        job.set(cx + dx, tread, cz + dz, AIR);
                    }
                    // Four blocks of headroom; once a tread reaches 8 above its slab, this
                    // clearance runs into the slab above and cuts the stairwell, and on the top
                    // storey it cuts through the roof.
                    for (int h = 1; h <= 4; h++) job.set(cx + dx, tread + h, cz + dz, AIR);
                }
            }
        }

        // ------------------------------------------------------------------ doorway through the east wall
        for (int t = 7; t <= 9; t++) {
            for (int z = -1; z <= 1; z++) {
                for (int h = 0; h <= 2; h++) job.set(cx + t, y + h, cz + z, AIR);
            }
        }
        // Obsidian jambs just outside the opening, four blocks tall, with a crying obsidian lintel
        // across z from -2 to 2 at y + 3.
        for (int dz : new int[]{-2, 2}) {
            for (int h = 0; h <= 3; h++) job.set(cx + 8, y + h, cz + dz, OBSIDIAN);
        }
        for (int dz = -2; dz <= 2; dz++) job.set(cx + 8, y + 3, cz + dz, CRYING);

        // ------------------------------------------------------------------ furnishings, floor by floor
        // The pool storey goes first, so the storey beneath already sees the pool in the plan.
        furnish(job, 1, y, r);
        for (int k = 0; k < FLOORS; k++) if (k != 1) furnish(job, k, y, r);

        // Set last, on the centre of the roof, replacing the air the roof pass planned above it.
        job.set(cx, roof + 1, cz, ModBlocks.VOID_RESEARCHER_INVOCATION_BLOCK.get().m_49966_());
    }

    private static BlockState floorBlock(int k, double d, RandomSource r) {
        return switch (k) {
            case 0 -> r.m_188503_(3) == 0 ? Blocks.f_152549_.m_49966_() : r.m_188499_() ? Blocks.f_152544_.m_49966_() : Blocks.f_50546_.m_49966_();
            // Alternates by rounded distance parity, so the second storey's floor shows concentric
            // rings.
            case 1 -> (int) Math.round(d) % 2 == 0 ? Blocks.f_50379_.m_49966_() : Blocks.f_50378_.m_49966_();
            case 2 -> r.m_188503_(4) == 0 ? Blocks.f_152575_.m_49966_() : Blocks.f_152578_.m_49966_();
            case 3 -> Blocks.f_50450_.m_49966_();
            case 4 -> Blocks.f_50135_.m_49966_();
            // Top storey: solid centre within 2.5, a crying obsidian ring where the rounded
            // distance is 4, purpur elsewhere.
            default -> d < 2.5 ? OBSIDIAN : (int) Math.round(d) == 4 ? CRYING : PURPUR;
        };
    }

    /** Spawner mob per storey, bottom to top. */
    private static final EntityType<?>[] SPAWNERS = {
            EntityType.f_20554_, EntityType.f_20455_, EntityType.f_20493_,
            EntityType.f_20551_, EntityType.f_20497_, EntityType.f_20566_
    };

    /**
     * Reads the plan, not the level: a position with no planned entry counts as neither air nor
     * solid.
     */
    private static boolean isAir(Job job, int x, int y, int z) {
        BlockState s = job.blocks.get(new BlockPos(x, y, z));
        return s != null && s.m_60795_();
    }

    /**
     * True only for a planned, non-air state that also passes its second state check; positions
     * with no planned state fail.
     */
    private static boolean isSolid(Job job, int x, int y, int z) {
        BlockState s = job.blocks.get(new BlockPos(x, y, z));
        return s != null && !s.m_60795_() && s.m_60819_().m_76178_();
    }

    /** Each storey's loot, spawner and decoration. */
    private static void furnish(Job job, int k, int y, RandomSource r) {
        int cx = job.centre.m_123341_();
        int cz = job.centre.m_123343_();
        // First air layer above this storey's slab.
        int fy = floorY(y, k) + 1;
        // The next storey's slab, so the top storey's ceiling is the roof.
        int ceiling = floorY(y, k + 1);
        ResourceLocation table = new ResourceLocation("goldswands", "chests/void_researcher_tower_floor" + (k + 1));

        int lootY = fy;

        // second storey: a sunken pool in the middle, lit from beneath at four spots
        if (k == 1) {
            // The pool hangs below this storey's slab into the top of the storey underneath: its
            // bottom is at fy - 3, which is the lower storey's ceiling minus 2.
            lootY = fy - 2; // chests and spawner sit at the bottom of the pool
            // Radius under 5 keeps the pool inside the stair ring, which starts at 5.
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d >= 5) continue;
                    int x = cx + dx;
                    int z = cz + dz;
                    boolean lamp = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    // Four lamp blocks at (±2, ±2) in the pool bottom, the rest of the bottom in
                    // one block.
                    job.set(x, fy - 3, z, lamp ? Blocks.f_50386_.m_49966_() : Blocks.f_50377_.m_49966_());
                    BlockState fill = d >= 4 ? Blocks.f_50378_.m_49966_() : Blocks.f_49990_.m_49966_();
                    job.set(x, fy - 2, z, fill);
                    job.set(x, fy - 1, z, fill); // two blocks deep
                }
            }
        }

        // two chests west of the centre, facing east
        for (int side : new int[]{-1, 1}) {
            // Chests at (-2, ±2) from the centre; writing to blocks directly has the same effect
            // as set.
            BlockPos chest = new BlockPos(cx - 2, lootY, cz + side * 2);
            BlockState state = Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST);
            if (k == 1) state = state.m_61124_(ChestBlock.f_51480_, true); // waterlogged in the pool
            job.blocks.put(chest, state);
            job.chests.put(chest, table);
        }

        // The spawner for this storey takes the mob type at index k of SPAWNERS, which has one
        // entry for each of the six storeys.
        BlockPos spawner = new BlockPos(cx + 1, lootY, cz);
        job.blocks.put(spawner, Blocks.f_50085_.m_49966_());
        job.spawners.put(spawner, SPAWNERS[k]);

        // Shared spots for props on the storeys that use them; the top storey puts pillars on the
        // first three and passes only the diagonals.
        int[][] spots = {{-4, 0}, {0, -4}, {0, 4}, {-3, -3}, {-3, 3}};
        switch (k) {
            case 0 -> { // cobwebs scattered through the room
                for (int i = 0; i < 40; i++) {
                    // Up to 40 tries at offsets from -7 to 7 and heights fy to fy + 4; a cobweb
                    // goes only inside the wall and where the plan already holds air, so stairs,
                    // chests and props are kept.
                    int x = cx + r.m_188503_(15) - 7, z = cz + r.m_188503_(15) - 7, by = fy + r.m_188503_(5);
                    if (Math.hypot(x - cx, z - cz) < INNER && isAir(job, x, by, z)) job.set(x, by, z, Blocks.f_50033_.m_49966_());
                }
                for (int i = 0; i < 24; i++) { // pointed dripstone hanging from the ceiling
                    // Walks down from the ceiling until the planned block above is solid, no lower
                    // than fy + 4; under the pool that is the pool bottom at ceiling - 2, so the
                    // dripstone hangs at ceiling - 3.
                    int x = cx + r.m_188503_(13) - 6, z = cz + r.m_188503_(13) - 6;
                    int by = ceiling - 1;
                    while (by > fy + 4 && !isSolid(job, x, by + 1, z)) by--;
                    if (isSolid(job, x, by + 1, z) && isAir(job, x, by, z)) {
                        job.set(x, by, z, Blocks.f_152588_.m_49966_().m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN));
                    }
                }
                // Each props call fills the shared spots with states drawn from its own list.
                props(job, k, fy, spots, r, Blocks.f_50078_.m_49966_(), Blocks.f_50624_.m_49966_(),
                        Blocks.f_152544_.m_49966_(), Blocks.f_50715_.m_49966_());
            }
            case 2 -> props(job, k, fy, spots, r, Blocks.f_152587_.m_49966_(), Blocks.f_152571_.m_49966_(),
                    Blocks.f_50078_.m_49966_(), Blocks.f_50624_.m_49966_());
            case 3 -> {
                props(job, k, fy, spots, r, Blocks.f_50255_.m_49966_(), Blocks.f_50078_.m_49966_(), Blocks.f_50624_.m_49966_());
                // Four paired spots on the east side, a block on the floor and another on top of
                // it.
                for (int[] spot : new int[][]{{2, -4}, {2, 4}, {4, -2}, {4, 2}}) {
                    job.set(cx + spot[0], fy, cz + spot[1], Blocks.f_50134_.m_49966_());
                    job.set(cx + spot[0], fy + 1, cz + spot[1], Blocks.f_50083_.m_49966_());
                }
            }
            case 4 -> {
                props(job, k, fy, spots, r, Blocks.f_50453_.m_49966_(), Blocks.f_50078_.m_49966_(), Blocks.f_50624_.m_49966_());
                for (int[] spot : new int[][]{{2, -4}, {2, 4}, {4, -2}, {4, 2}}) {
                    job.set(cx + spot[0], fy, cz + spot[1], Blocks.f_50136_.m_49966_());
                    job.set(cx + spot[0], fy + 1, cz + spot[1], Blocks.f_50084_.m_49966_());
                }
            }
            case 5 -> { // shulkers perched on pillars
                // The pillars take the first three shared spots; each shulker stands on top of its
                // pillar at fy + 1.
                for (int[] spot : new int[][]{{-4, 0}, {0, -4}, {0, 4}}) {
                    job.set(cx + spot[0], fy, cz + spot[1], PILLAR);
                    job.shulkers.add(new BlockPos(cx + spot[0], fy + 1, cz + spot[1]));
                }
                props(job, k, fy, new int[][]{{-3, -3}, {-3, 3}}, r, Blocks.f_50265_.m_49966_(),
                        Blocks.f_50078_.m_49966_(), Blocks.f_50624_.m_49966_());
            }
            default -> { }
        }

        // Froglights replace four blocks of the slab above; the ground storey is left out, since
        // its ceiling holds the pool above it.
        if (k != 0) { // every storey but the first: froglights set into the ceiling
            for (int[] spot : new int[][]{{3, 3}, {-3, 3}, {3, -3}, {-3, -3}}) {
                job.set(cx + spot[0], ceiling, cz + spot[1], FROGLIGHT);
            }
        }
        // The lantern hangs five above the floor, with its boolean property set to true.
        job.set(cx, fy + 5, cz, Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // a column from above the hanging lantern up toward the ceiling (stopping short on the first storey)
        for (int c = fy + 6; c < ceiling - (k == 0 ? 2 : 0); c++) {
            // On the ground storey the column ends at ceiling - 3, below the pool bottom at
            // ceiling - 2, so the pool is left intact.
            job.set(cx, c, cz, Blocks.f_50184_.m_49966_());
        }
    }

    private static void props(Job job, int k, int fy, int[][] spots, RandomSource r, BlockState... options) {
        int cx = job.centre.m_123341_();
        int cz = job.centre.m_123343_();
        for (int[] spot : spots) {
            // Each spot is left empty one time in four; otherwise one option is picked with equal
            // odds.
            if (r.m_188503_(4) == 0) continue;
            job.set(cx + spot[0], fy, cz + spot[1], options[r.m_188503_(options.length)]);
        }
    }

    /** Each floor's stair starts half a turn after the one below. */
    private static double startAngle(int k) {
        // Reduced mod 2pi this is pi for even storeys and 0 for odd ones, so consecutive stairs
        // start on opposite sides.
        return Math.PI * (k + 1);
    }

    private static double relAngle(double theta, int k) {
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 2pi
        // into [0, 2pi).
        double rel = (theta - startAngle(k)) % (Math.PI * 2);
        return rel < 0 ? rel + Math.PI * 2 : rel;
    }

    /**
     * Heights run from the slab up to slab + 11; the next storey's stair continues from its own
     * slab.
     */
    private static int treadY(int base, int k, double theta) {
        // one full turn climbs one storey
        return floorY(base, k) + (int) Math.floor(FLOOR_HEIGHT * relAngle(theta, k) / (Math.PI * 2));
    }

    private static Direction tangent(double theta) {
        // (-sin, cos) is the direction of increasing angle, which is the way the stair climbs.
        double tx = -Math.sin(theta);
        double tz = Math.cos(theta);
        // Picks the axis with the larger component; a tie goes to south or north.
        if (Math.abs(tx) > Math.abs(tz)) return tx > 0 ? Direction.EAST : Direction.WEST;
        return tz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Answers /locate structure for the tower from its own site placement. */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // The text is trimmed and lower-cased, so any spacing of the id inside a locate structure
        // command still matches ID.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) return;
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!source.m_6761_(2)) return;

        // Cancelling stops the normal handling of the command, so only this answer is given.
        event.setCanceled(true);
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BlockPos nearest = findNearest(source.m_81372_(), origin);
        if (nearest == null) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", ID));
            return;
        }
        // Horizontal distance in whole blocks, truncated; for a site 300 east and 400 south that
        // gives 500.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest.m_175288_(origin.m_123342_())));
        // The coordinates are green, suggest a /tp command when clicked, and show a tooltip on
        // hover.
        Component posText = ComponentUtils.m_130748_(Component.m_237110_("chat.coordinates",
                        nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()))
                .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131142_(new ClickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND,
                        "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("chat.coordinates.tooltip"))));
        source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success", ID, posText, distance), false);
    }

    /** The nearest tower site in the End, searching rings of cells outward from the origin. */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        // Any level other than the End has no towers, so the answer there is always null.
        if (level.m_46472_() != Level.f_46430_) return null;
        long bx = Math.floorDiv(origin.m_123341_(), CELL);
        long bz = Math.floorDiv(origin.m_123343_(), CELL);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int ring = 0; ring <= 24; ring++) {
            // A site in ring r is at least (r - 1) cells away, so once the best is nearer than
            // that, no farther ring can win: a best of 1500 found in ring 1 survives ring 2 and
            // ends the search at ring 3, since 1500 < 2048.
            if (best != null && ring > 1 && Math.sqrt(bestD) < (ring - 1) * (double) CELL) break;
            for (long dx = -ring; dx <= ring; dx++) {
                for (long dz = -ring; dz <= ring; dz++) {
                    // Visits only the border of the square, the cells at Chebyshev distance ring,
                    // so each cell is checked once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos site = siteOf(level, bx + dx, bz + dz);
                    if (site == null) continue;
                    // Distances are compared squared and horizontally, since the origin is moved
                    // to the site's y.
                    double d = site.m_123331_(origin.m_175288_(site.m_123342_()));
                    if (d < bestD) {
                        bestD = d;
                        best = site;
                    }
                }
            }
        }
        return best;
    }

    public static final class Data extends SavedData {
        private static final String NAME = "goldswands_void_researcher_towers";
        /**
         * Cell keys of towers finished in this level, kept across restarts.
         */
        final Set<Long> built = new HashSet<>();

        static Data get(ServerLevel level) {
            // Loads the stored data or creates it empty, under NAME in the level's data storage.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        /**
         * Adds the key, then calls m_77762_ on the data.
         */
        void markBuilt(long key) {
            built.add(key);
            m_77762_();
        }

        /**
         * Reads the key list from the "Built" long array, the same array the save method writes.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            for (long l : tag.m_128467_("Built")) d.built.add(l);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Saves the keys in set order as a long array under "Built".
            tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
