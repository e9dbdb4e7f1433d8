/*
 * Decides from a seeded hash which 768-block cells hold a frostmaw nest, builds each nest once a
 * player comes near, and answers the /locate command for it. Every 40 server ticks, scan checks
 * the 3×3 cells around each player in the level held as overworld. It gets each cell's site
 * through siteOf, which caches its answers in SITES, and queues in-range unbuilt sites on PENDING.
 * The end of each tick builds at most one queued job and records its cell in the level's Data, so
 * the cell is never rebuilt. QUEUED and VERIFIED stop a cell from being queued twice or checked
 * again, and all four in-memory collections are emptied when the server stops.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.IceShardBlock;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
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
 * Frostmaw nests — icy hollows in the cold overworld biomes, each centred
 * on a {@code goldswands:frostmaw_invocation} block.
 *
 * <p>The world is a grid of fixed {@link #CELL}-block cells, and each cell
 * gets an independent, hash-seeded 1-in-{@link #ONE_IN} chance to host a
 * nest, provided its site lies above sea level in an icy biome. A nest is
 * built once a player comes within {@link #SCAN_RANGE} blocks of its site,
 * and {@link Data} records the cells already built. {@code /locate} answers
 * from the same hash.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class FrostmawNestGeneration {

    private FrostmawNestGeneration() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The {@code /locate structure} id that finds these. */
    public static final String ID = "goldswands:frostmaw_nest";

    /** Cell size in blocks, and the odds each cell hosts a nest. */
    private static final int CELL = 768;
    /**
     * Compared with floorMod of the cell hash, so with 2 about half of all cells pass the first
     * test before the ground and biome checks.
     */
    private static final int ONE_IN = 2;

    /** How close, in blocks, a player must come to a site before it is built. */
    private static final int SCAN_RANGE = 160;

    /** Horizontal reach of the layout around a nest's centre, in blocks. */
    private static final int RADIUS = 11;

    /**
     * Added to the level seed in computeSite. Changing it moves every unbuilt site in an existing
     * world, while cells already recorded in Data stay marked as built.
     */
    private static final long SALT = 1179799379L;

    /** Biomes cold enough to host a nest. */
    private static final Set<ResourceKey<Biome>> ICE_BIOMES = Set.of(
            Biomes.f_48182_,
            Biomes.f_186761_, Biomes.f_186757_, Biomes.f_186756_, Biomes.f_186758_);

    /**
     * The key is the packed cell key from key(). It also seeds the build's RandomSource, so a
     * given cell always builds the same layout.
     */
    private record Job(ServerLevel level, long key, BlockPos centre) {}

    /**
     * FIFO queue of builds, drained one job per server tick in onServerTick.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();
    /**
     * Holds the cell keys that are now in PENDING. The finally block in onServerTick removes a key
     * after its attempt, so a build that threw can be queued again by a later scan.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /** Cells we have already confirmed and never need to see again. */
    private static final Set<Long> VERIFIED = new HashSet<>();

    /** Per-cell site cache. */
    private static final Map<Long, BlockPos> SITES = new HashMap<>();
    /**
     * Sentinel that SITES stores for "no site", because a plain null from get would mean "not
     * computed yet". siteOf tests it by identity, so only this instance reads as none.
     */
    private static final BlockPos NONE = new BlockPos(0, Integer.MIN_VALUE, 0);

    /**
     * Packs the low 32 bits of cx into the low half and the low 32 bits of cz into the high half.
     * The masks stop a negative cx from sign-extending over cz: cx = -1, cz = 2 gives
     * 0x00000002FFFFFFFF.
     */
    private static long key(long cx, long cz) {
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /**
     * Multiplies each input by a fixed odd constant and XORs the products, then mixes the result
     * with two xor-shift-by-33 steps around one multiply. It is pure, so the same (a, b, salt)
     * always yields the same long.
     */
    private static long hash(long a, long b, long salt) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ salt * 1609587929392839161L;
        h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33;
        return h;
    }

    /**
     * Height on the OCEAN_FLOOR_WG heightmap for column (x, z), obtained through the level's chunk
     * source with its generator state rather than by reading placed blocks.
     */
    private static int ground(ServerLevel level, int x, int z) {
        return level.m_7726_().m_8481_().m_214096_(
                x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                level, level.m_7726_().m_214994_());
    }

    /**
     * QuartPos turns block coordinates into 4-block biome coordinates before the lookup. The
     * result is true only when the returned holder has a registry key listed in ICE_BIOMES, and an
     * unkeyed holder counts as not icy.
     */
    private static boolean icy(ServerLevel level, int x, int y, int z) {
        Holder<Biome> b = level.m_7726_().m_8481_().m_62218_().m_203407_(
                QuartPos.m_175400_(x), QuartPos.m_175400_(y), QuartPos.m_175400_(z),
                level.m_7726_().m_214994_().m_224579_());
        return b.m_203543_().map(ICE_BIOMES::contains).orElse(false);
    }

    /**
     * The centre of the site inside cell {@code (cx, cz)}, or {@code null}.
     *
     * <p>Deterministic — the same cell answers the same way in a given
     * world, because its randomness is seeded by the world seed. Answers
     * are cached.
     */
    @Nullable
    public static BlockPos siteOf(ServerLevel level, long cx, long cz) {
        // Both outcomes are cached. A missing site is stored as NONE, so a cell without a nest is
        // never recomputed this session.
        long k = key(cx, cz);
        BlockPos cached = SITES.get(k);
        if (cached != null) return cached == NONE ? null : cached;

        BlockPos site = computeSite(level, cx, cz);
        SITES.put(k, site == null ? NONE : site);
        return site;
    }

    @Nullable
    private static BlockPos computeSite(ServerLevel level, long cx, long cz) {
        // The level seed plus SALT salts the hash, so sites differ between worlds but stay fixed
        // within one.
        long h = hash(cx, cz, SALT + level.m_7328_());
        // floorMod keeps the remainder non-negative even when h is negative. Any non-zero
        // remainder means the cell has no nest.
        if (Math.floorMod(h, ONE_IN) != 0) return null;

        // 100 + floorMod(..., 568) gives 100..667, keeping a site at least 100 blocks inside every
        // edge of its 768-block cell. With cx = -2 the cell starts at -1536, so x falls in
        // -1436..-869. x takes bits from 8 upward and z from 24 upward, so the two offsets differ.
        int x = (int) (cx * CELL) + 100 + Math.floorMod(h >>> 8, 568);
        int z = (int) (cz * CELL) + 100 + Math.floorMod(h >>> 24, 568);

        int y = ground(level, x, z);
        if (y <= level.m_5736_()) return null; // no dry land: no nest
        // The biome is sampled at the ground height found just above, so the check follows the
        // surface rather than a fixed y.
        if (!icy(level, x, y, z)) return null;
        return new BlockPos(x, y, z);
    }

    // ── Placement ──────────────────────────────────────────────────────────

    private static void scan(ServerLevel level) {
        // Checks the player's cell and its eight neighbours. A site lies at least 100 blocks
        // inside its cell and the reach is 160, so any site within reach is always in one of these
        // nine cells.
        for (var player : level.m_6907_()) {
            long bx = Math.floorDiv(player.m_146903_(), CELL);
            long bz = Math.floorDiv(player.m_146907_(), CELL);
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    long cx = bx + dx, cz = bz + dz;
                    long k = key(cx, cz);
                    // VERIFIED cells are settled for the session (no site, or already built).
                    // QUEUED cells are waiting in PENDING.
                    if (VERIFIED.contains(k) || QUEUED.contains(k)) continue;

                    BlockPos site = siteOf(level, cx, cz);
                    // A cell with no site is settled for good, because siteOf is deterministic.
                    if (site == null) { VERIFIED.add(k); continue; }
                    // Too far from the player: try again as they travel.
                    if (site.m_123331_(player.m_20183_().m_175288_(site.m_123342_())) > SCAN_RANGE * SCAN_RANGE) {
                        continue;
                    }
                    // Data is read only once a site is in range. A cell built in an earlier
                    // session moves into VERIFIED here instead of being built again.
                    if (Data.get(level).built.contains(k)) { VERIFIED.add(k); continue; }
                    QUEUED.add(k);
                    PENDING.addLast(new Job(level, k, site));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Without the phase check the body would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A scan runs on every 40th tick of the server's counter and only when that level has
        // players. The build step below runs on every tick regardless.
        if (server != null && server.m_129921_() % 40 == 0) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld != null && !overworld.m_6907_().isEmpty()) scan(overworld);
        }

        // At most one nest is built per tick, so the block writes of several queued nests are
        // spread over successive ticks.
        Job job = PENDING.poll();
        if (job == null) return;
        try {
            // The cell key XORed with a fixed constant seeds the layout, so rebuilding the same
            // cell repeats its shape.
            build(job.level(), job.centre(), RandomSource.m_216335_(job.key() ^ 0x4E455354L));
            // Reached only if build returns. If it throws, the cell is in neither Data nor
            // VERIFIED, and the finally block frees it for requeueing.
            Data.get(job.level()).mark(job.key());
            VERIFIED.add(job.key());
        } catch (Exception e) {
            LOGGER.error("[FrostmawNest] failed at {}", job.centre(), e);
        } finally {
            QUEUED.remove(job.key());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The collections are static and outlive a server within one JVM. Clearing them stops a
        // later server from reusing cached sites, or jobs that hold the old ServerLevel.
        PENDING.clear();
        QUEUED.clear();
        VERIFIED.clear();
        SITES.clear();
    }

    // ── The build ──────────────────────────────────────────────────────────

    /** Place without triggering neighbour updates. */
    private static void set(ServerLevel level, BlockPos p, BlockState s) {
        level.m_7731_(p, s, 2);
    }

    /**
     * The nest itself, around {@code site}.
     *
     * <p>A cleared hollow floored with packed and blue ice, ringed by a
     * ragged wall topped here and there with ice shards, with a few fallen
     * pillars on the floor and the invocation block on a blue-ice dais at
     * the centre. Built column by column so nothing hangs in the air.
     */
    private static void build(ServerLevel level, BlockPos site, RandomSource r) {
        // Force every chunk the layout touches before writing a block.
        int reach = RADIUS + 4;
        // >> 4 turns block x and z into chunk coordinates. reach is 15, so a centre at x = 100
        // touches chunks 5..7 (85 >> 4 to 115 >> 4).
        for (int x = (site.m_123341_() - reach) >> 4; x <= (site.m_123341_() + reach) >> 4; x++) {
            for (int z = (site.m_123343_() - reach) >> 4; z <= (site.m_123343_() + reach) >> 4; z++) {
                level.m_6325_(x, z);
            }
        }

        int cx = site.m_123341_(), cz = site.m_123343_();
        // Height comes from the loaded world's MOTION_BLOCKING_NO_LEAVES heightmap at the centre,
        // not from the site's predicted y. The site supplies only x and z here.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);

        BlockState packed = Blocks.f_50354_.m_49966_();
        BlockState blue = Blocks.f_50568_.m_49966_();
        BlockState snow = Blocks.f_50127_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();

        // The hollow, column by column so nothing hangs.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = Math.hypot(dx, dz);
                // This keeps a disc of radius 12.5 inside the 31×31 square. Offset (12, 3) gives
                // 12.37 and is built, while (12, 4) gives 12.65 and is skipped.
                if (d > RADIUS + 1.5) continue;

                int x = cx + dx, z = cz + dz;
                // Inner means d < 8: those columns floor at y - 2 and the rest at y - 1.
                int floor = y - 1 - (d < RADIUS - 3 ? 1 : 0); // inner floor sits one block lower

                // Fill the ground down until it stops being soft.
                for (int fy = floor; fy > floor - 12; fy--) {
                    BlockPos p = new BlockPos(x, fy, z);
                    BlockState here = level.m_8055_(p);
                    // The block at floor is always overwritten. Below it, filling stops at the
                    // first block that is neither air nor passes m_247087_, so at most 12 blocks
                    // (floor down to floor - 11) are written. Each is blue ice one time in four,
                    // otherwise packed ice.
                    if (fy < floor && !here.m_60795_() && !here.m_247087_()) break;
                    set(level, p, r.m_188503_(4) == 0 ? blue : packed);
                }
                // Clear everything above the floor.
                for (int h = floor + 1; h <= y + 14; h++) {
                    set(level, new BlockPos(x, h, z), air);
                }

                // A skim of snow on the inner floor.
                if (d < RADIUS - 3 && r.m_188503_(3) == 0) {
                    set(level, new BlockPos(x, floor + 1, z),
                            Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, 1 + r.m_188503_(2)));
                }

                // Wall near the rim: low ridges of ice and snow.
                if (d >= RADIUS - 2 && d <= RADIUS + 0.5 && r.m_188503_(6) != 0) {
                    // Rim columns are those with 9 ≤ d ≤ 11.5, and five in six of them get a wall
                    // 1..3 blocks high. Each block is snow one time in three, otherwise packed or
                    // blue ice with even odds.
                    int wall = 1 + r.m_188503_(3);
                    for (int h = 0; h < wall; h++) {
                        set(level, new BlockPos(x, floor + 1 + h, z),
                                r.m_188503_(3) == 0 ? snow : (r.m_188499_() ? packed : blue));
                    }
                    // One wall column in five gets a spike of 2..5 shards placed directly on the
                    // wall's top block.
                    if (r.m_188503_(5) == 0) {
                        spike(level, new BlockPos(x, floor + 1 + wall, z), 2 + r.m_188503_(4));
                    }
                }
            }
        }

        // A few fallen pillars scattered across the floor.
        for (int i = 0; i < 7; i++) {
            // Seven pillars at a random angle and 3..8 blocks out. They sit at y - 1, one above
            // the lowered inner floor, and run east when the axis is X or south when it is Z.
            double a = r.m_188500_() * Math.PI * 2;
            double dist = 3 + r.m_188500_() * 5; // 3..8 blocks from the centre
            BlockPos p = new BlockPos(cx + (int) Math.round(Math.cos(a) * dist), y - 1,
                    cz + (int) Math.round(Math.sin(a) * dist));

            Direction.Axis axis = r.m_188499_() ? Direction.Axis.X : Direction.Axis.Z;
            // The bound is drawn afresh on every pass, so the pillar ends at the first pass whose
            // draw does not exceed l. That always gives at least 2 blocks and at most 4.
            for (int l = 0; l < 2 + r.m_188503_(3); l++) {
                set(level, p.m_5484_(axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH, l),
                        Blocks.f_50453_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis));
            }
        }

        // The altar, standing open to the sky at the centre.
        int py = y - 1;
        // The 3×3 dais sits at y - 2, level with the inner floor, and the centre block at y - 1
        // raises the invocation block to y.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                set(level, new BlockPos(cx + dx, py - 1, cz + dz), blue);   // dais
        set(level, new BlockPos(cx, py, cz), blue);

        set(level, new BlockPos(cx, py + 1, cz), ModBlocks.FROSTMAW_INVOCATION.get().m_49966_());

        // A short ice shard on each side of the altar.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Each spike starts two blocks out from the centre at y - 1 and stands 2 shards tall.
            spike(level, new BlockPos(cx, py, cz).m_5484_(dir, 2), 2);
        }
    }

    /**
     * Stacks height shards upward from start, each pointing up, with thickness counted from the
     * tip: the top is TIP, the next is FRUSTUM, the bottom is BASE, and anything between is
     * MIDDLE. Height 4 gives BASE, MIDDLE, FRUSTUM, TIP, while height 2 gives FRUSTUM, TIP with no
     * BASE.
     */
    private static void spike(ServerLevel level, BlockPos start, int height) {
        for (int i = 0; i < height; i++) {
            int fromTip = height - 1 - i;
            var t = fromTip == 0 ? DripstoneThickness.TIP
                    : fromTip == 1 ? DripstoneThickness.FRUSTUM
                    : i == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            set(level, start.m_6630_(i), ModBlocks.ICE_SHARD.get().m_49966_()
                    .m_61124_(IceShardBlock.TIP_DIRECTION, Direction.UP)
                    .m_61124_(IceShardBlock.THICKNESS, t));
        }
    }

    // ── /locate structure goldswands:frostmaw_nest ─────────────────────────

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Matches on the raw typed text, trimmed and lower-cased: any command that starts with
        // "locate structure" and contains ID anywhere.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) return;
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!source.m_6761_(2)) return;

        // Cancelling stops the parsed command from running, so only the reply built here reaches
        // the source.
        event.setCanceled(true);

        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BlockPos nearest = findNearest(source.m_81372_(), origin);
        if (nearest == null) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found",
                    ID));
            return;
        }

        // Horizontal distance only, because the nest is moved to the origin's y first. The square
        // root is truncated to whole blocks.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest.m_175288_(origin.m_123342_())));
        // Green coordinates that suggest a /tp command to those coordinates when clicked.
        Component posText = ComponentUtils.m_130748_(
                        Component.m_237110_("chat.coordinates", nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()))
                .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("chat.coordinates.tooltip"))));

        source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success",
                ID, posText, distance), false);
    }

    /**
     * Nearest site to {@code origin}, searching in growing rings of cells.
     *
     * <p>Rings are scanned outward and the search stops as soon as the best
     * find so far is closer than anything the next ring could offer — so a
     * nearby nest costs almost nothing to locate.
     */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        // Only the level whose dimension key is Level.f_46428_ has nests, and any other dimension
        // gets null.
        if (level.m_46472_() != Level.f_46428_) return null;
        long bx = Math.floorDiv(origin.m_123341_(), CELL), bz = Math.floorDiv(origin.m_123343_(), CELL);

        BlockPos best = null;
        double bestD = Double.MAX_VALUE;

        // At most 16 rings, which is up to 16 cells (about 12,288 blocks) from the origin's cell
        // on each axis. Sites beyond that are never reported.
        for (int ring = 0; ring <= 16; ring++) {
            // Ring r is at least (r - 1) × 768 blocks away, so once the best find is closer than
            // that no outer ring can beat it. For a best find at 900 blocks, ring 2 is still
            // scanned (900 ≥ 768) but ring 3 stops the search (900 < 1536).
            if (best != null && ring > 1 && Math.sqrt(bestD) < (ring - 1) * CELL) break;
            for (long dx = -ring; dx <= ring; dx++) {
                for (long dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue; // ring shell only
                    BlockPos site = siteOf(level, bx + dx, bz + dz);
                    if (site == null) continue;
                    // Squared distance with the origin moved to the site's y, so height is ignored
                    // when choosing the nearest site.
                    double d = site.m_123331_(origin.m_175288_(site.m_123342_()));
                    if (d < bestD) { bestD = d; best = site; }
                }
            }
        }
        return best;
    }

    // ── Persistence ────────────────────────────────────────────────────────

    public static final class Data extends SavedData {
        /**
         * Name under which the level's data storage keeps this record.
         */
        private static final String NAME = "goldswands_frostmaw_nests";

        /**
         * Cell keys from key() for every nest built in this level, kept across restarts.
         */
        final Set<Long> built = new HashSet<>();

        static Data get(ServerLevel level) {
            // Fetches this level's record by NAME, loading it with load if stored or creating it
            // empty with the constructor.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        /**
         * Calls m_77762_ only when the key is new, so marking the same cell again leaves the save
         * state untouched.
         */
        void mark(long k) {
            if (built.add(k)) m_77762_();
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            // Reads back the long array written under "Built". A missing tag gives an empty set.
            for (long l : tag.m_128467_("Built")) d.built.add(l);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Saves the cell keys as one long array in HashSet iteration order; load does not
            // depend on that order.
            tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
