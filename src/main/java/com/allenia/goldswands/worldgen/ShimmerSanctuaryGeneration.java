/*
 * Builds a fixed sanctuary layout into End cells whose biome id is 7, replacing blocks in place
 * rather than registering a structure. Every 40 server ticks, scan visits each End player's owner
 * cell and its eight neighbours and queues unbuilt or missing sanctuaries into PENDING, with
 * QUEUED preventing duplicates. Each tick then builds at most one queued job, seeded from its cell
 * key. After a successful build the cell key goes into both the persistent Data registry and the
 * session-only VERIFIED set. A "/locate structure" command for ID is intercepted and answered by
 * findNearest over the same cell layout.
 */
package com.allenia.goldswands.worldgen;

import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Builds the Shimmer Sanctuary in End cells of the shimmer biome once a player comes near. A periodic
 * scan queues the cells to build, one build runs per tick, and a saved-data registry records the
 * finished cells.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ShimmerSanctuaryGeneration {

    private ShimmerSanctuaryGeneration() {}

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    public static final String ID = "goldswands:shimmer_sanctuary";

    /** Loot table for the sanctuary's chests. */
    public static final ResourceLocation LOOT = new ResourceLocation("goldswands", "chests/shimmer_sanctuary");

    /** Half-extent of the platform footprint. */
    private static final int PLATFORM = 23;

    /**
     * Used only to size the purpur paths, which span RIVER_IN-2 to RIVER_IN+4, that is 15 to 21
     * blocks from the centre, so they reach past the stream's outer edge at 19.5.
     */
    private static final int RIVER_IN = 17;

    private static final int RIVER_OUT = 19;

    private static final int WALL = 15;

    /**
     * cellKey both seeds the build's random source and is the entry written to Data, while x and z
     * are the cell centre in block coordinates.
     */
    private record Job(ServerLevel level, long cellKey, int x, int z) {}

    /**
     * PENDING is FIFO and drained one job per tick. QUEUED holds the keys of every job still
     * pending or being built, so two players near the same cell can't queue it twice.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();
    private static final Set<Long> QUEUED = new HashSet<>();

    /** Radius a player must be within before their cell's sanctuary is considered for building. */
    private static final int SCAN_RANGE = 192;

    /**
     * Packs the low 32 bits of each coordinate into one long, cx low and cz high. For example, cx
     * = -1, cz = 2 gives 0x00000002FFFFFFFF. Keys are distinct only while coordinates fit in an
     * int.
     */
    private static long key(long cx, long cz) {
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /** Cells already confirmed built this session (cheap pre-filter; the SavedData is still the truth). */
    private static final Set<Long> VERIFIED = new HashSet<>();

    /**
     * Checks the shimmer cells around every player and queues those that are not both registered as
     * built and still standing. Runs every 40 ticks and skips a cell once it is verified.
     */
    private static void scan(ServerLevel level) {
        // Each player contributes their own cell plus a 3x3 neighbourhood, so a player near a cell
        // border still triggers the adjacent sanctuary.
        for (ServerPlayer player : level.m_6907_()) {
            long[] own = EndBiomeLayout.ownerCell(player.m_146903_(), player.m_146907_());
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    long cx = own[0] + dx;
                    long cz = own[1] + dz;
                    if (EndBiomeLayout.biomeOfCell(cx, cz) != 7) continue;
                    long k = key(cx, cz);
                    // Cheap set lookups run before the centre and distance math and before the
                    // SavedData fetch.
                    if (VERIFIED.contains(k) || QUEUED.contains(k)) continue;
                    int[] c = EndBiomeLayout.centreOf(cx, cz);
                    double ddx = c[0] - player.m_20185_(), ddz = c[1] - player.m_20189_();
                    // Compares squared distances to avoid a square root. Only horizontal distance
                    // counts, not height.
                    if (ddx * ddx + ddz * ddz > (double) SCAN_RANGE * SCAN_RANGE) continue;
                    // A cell registered as built but whose campfire has vanished is queued again
                    // and rebuilt. An unregistered cell is built even if something already stands
                    // there.
                    if (Data.get(level).built.contains(k) && standing(level, c[0], c[1])) {
                        VERIFIED.add(k); // registered and standing — nothing to do
                    } else {
                        QUEUED.add(k);
                        PENDING.addLast(new Job(level, k, c[0], c[1]));
                    }
                }
            }
        }
    }

    /** True if the sanctuary's centre campfire is found anywhere in the column at (x, z). */
    private static boolean standing(ServerLevel level, int x, int z) {
        // Fetches the chunk holding (x, z) before reading, so the column scan sees real blocks.
        level.m_6325_(x >> 4, z >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 0, z);
        // Walks every y from the level's minimum to its maximum height, because the platform
        // height depends on terrain and isn't stored.
        for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
            if (level.m_8055_(p.m_142448_(y)).m_60713_(Blocks.f_50684_)) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Listens only to the END phase, so each server tick does the scan check and job poll
        // once.
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        // The scan runs only on ticks that are multiples of 40 and only for the End. Builds, by
        // contrast, continue every tick until PENDING is empty.
        if (server != null && server.m_129921_() % 40 == 0) {
            ServerLevel end = server.m_129880_(Level.f_46430_);
            if (end != null) scan(end);
        }
        Job job = PENDING.poll();
        if (job == null) return;
        try {
            // The seed depends only on the cell key, so a rebuilt cell gets the same chest tent,
            // pools and loot seeds as before.
            build(job.level(), job.x(), job.z(), RandomSource.m_216335_(job.cellKey() ^ 0x5348494DL));
            // Marking happens only after build returns. A build that throws is logged and left
            // unmarked, so a later scan queues it again.
            Data.get(job.level()).mark(job.cellKey());
            VERIFIED.add(job.cellKey());
        } catch (Exception e) {
            LOGGER.error("[ShimmerSanctuary] failed at {},{}", job.x(), job.z(), e);
        } finally {
            // Releases the key whether the build succeeded or failed, so a failed cell isn't
            // locked out of future scans.
            QUEUED.remove(job.cellKey());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(net.minecraftforge.event.server.ServerStoppingEvent event) {
        // A queued job holds its ServerLevel; drop all session state on shutdown.
        PENDING.clear();
        QUEUED.clear();
        VERIFIED.clear();
    }

    private static void build(ServerLevel level, int cx, int cz, RandomSource r) {
        // Loads every chunk the 23-block footprint touches before placing anything. For example,
        // cx = 100 covers chunk x 77>>4 = 4 through 123>>4 = 7.
        for (int x = (cx - PLATFORM) >> 4; x <= (cx + PLATFORM) >> 4; x++)
        for (int z = (cz - PLATFORM) >> 4; z <= (cz + PLATFORM) >> 4; z++) level.m_6325_(x, z);
        // Level to the cell's own ground: the median of the surface ring around the centre — the
        // median, not the max, so one spike or pit can't drag the whole platform.
        int[] tops = new int[16];
        int n = 0;
        // Samples 16 surface heights evenly spaced on a circle of radius 12 around the centre.
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16;
            int t = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    cx + (int) (Math.cos(a) * 12), cz + (int) (Math.sin(a) * 12));
            // Samples within two blocks of the minimum build height count as void and are dropped,
            // so n can end up below 16.
            if (t > level.m_141937_() + 2) tops[n++] = t;
        }
        int y;
        if (n == 0) {
            // With no solid ground under any sample, the platform is placed at a fixed height of
            // 70.
            y = 70;
        } else {
            // Sorted: the median is taken from these.
            int[] sorted = Arrays.copyOf(tops, n);
            Arrays.sort(sorted);
            // For even n this picks the upper middle value. For example, sorted {60, 61, 65, 90}
            // gives sorted[2] = 65.
            y = sorted[n / 2];
        }

        BlockState endStone = Blocks.f_50259_.m_49966_();
        BlockState bricks = Blocks.f_50443_.m_49966_();
        BlockState purpur = Blocks.f_50492_.m_49966_();
        BlockState shimmer = ModBlocks.SHIMMER_BLOCK.get().m_49966_();

        // ---- Platform: end stone below, cleared air above, a brick walkway across the middle ----
        for (int dx = -23; dx <= 23; dx++)
        for (int dz = -23; dz <= 23; dz++) {
            // The footprint is a disc of radius 23.5. Its walking surface is y-1, because the air
            // pass below also clears layer y.
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > 23.5) continue;
            int x = cx + dx, z = cz + dz;
            int depth = d > 20 ? 3 : 5; // stepped skirt — shallower near the rim
            for (int dy = 1; dy <= depth; dy++) set(level, x, y - dy, z, endStone);
            // Clear the space above the platform.
            for (int dy = 0; dy < 10; dy++) set(level, x, y + dy, z, Blocks.f_50016_.m_49966_());
            // End-stone-brick walkway across the middle
            if (d <= 14 && (Math.abs(dx) <= 1 || Math.abs(dz) <= 1)) set(level, x, y - 1, z, bricks);
        }

        // ---- Stream: a ring of shimmer with brick banks ----
        for (int dx = -20; dx <= 20; dx++)
        for (int dz = -20; dz <= 20; dz++) {
            // Runs after the platform pass, so shimmer and banks overwrite its end stone at y-1 to
            // y-3.
            double d = Math.sqrt(dx * dx + dz * dz);
            int x = cx + dx, z = cz + dz;
            // Band 16.5 to 19.5 holds two layers of shimmer over a brick bed, and one-block brick
            // banks sit just inside and outside it.
            if (d >= 16.5 && d <= 19.5) {
                set(level, x, y - 1, z, shimmer);
                set(level, x, y - 2, z, shimmer);
                set(level, x, y - 3, z, bricks);
            } else if ((d >= 15.5 && d < 16.5) || (d > 19.5 && d <= 20.5)) {
                set(level, x, y - 1, z, bricks); // riverbank
            }
        }

        // ---- Two purpur paths crossing the stream, north and south, edged with slabs ----
        for (int s : new int[] { -1, 1 }) {
            // Runs after the stream, so the 3-wide purpur strip replaces shimmer where it crosses,
            // with air and bottom slabs at x-2 and x+2 on the surface layer.
            for (int i = RIVER_IN - 2; i <= RIVER_IN + 4; i++) {
                for (int w = -1; w <= 1; w++) {
                    set(level, cx + w, y - 1, cz + s * i, purpur);
                    set(level, cx + w, y, cz + s * i, Blocks.f_50016_.m_49966_());
                }
                set(level, cx - 2, y, cz + s * i,
                        Blocks.f_50469_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                set(level, cx + 2, y, cz + s * i,
                        Blocks.f_50469_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
            }
        }

        // ---- Purpur ring inside the stream, with a post every 30 degrees ----
        for (int deg = 0; deg < 360; deg += 2) {
            double a = Math.toRadians(deg);
            // Rounding to radius 15 places the ring one block inside the inner bank.
            int x = cx + (int) Math.round(Math.cos(a) * 15), z = cz + (int) Math.round(Math.sin(a) * 15);
            // At 90 and 270 degrees, cos rounds to 0 and x equals cx, so those would-be posts are
            // skipped too.
            if (Math.abs(x - cx) <= 2) continue; // leave the paths open
            set(level, x, y, z, purpur);
            if (deg % 30 == 0) {
                set(level, x, y + 1, z, Blocks.f_50441_.m_49966_());
                set(level, x, y + 2, z, Blocks.f_50489_.m_49966_());
            }
        }
        // Lit campfire at the centre; standing() looks for it.
        set(level, cx, y, cz, Blocks.f_50684_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));

        // ---- Three tents around the centre — one of them hides a chest ----
        int chestTent = r.m_188503_(3);
        for (int i = 0; i < 3; i++) {
            // Tents sit at 30, 150 and 270 degrees on radius 9. Tents 0 and 2 share one wool state
            // and tent 1 uses the other.
            double a = Math.toRadians(30 + i * 120);
            tent(level, cx + (int) Math.round(Math.cos(a) * 9), y, cz + (int) Math.round(Math.sin(a) * 9),
                    i % 2 == 0 ? Blocks.f_50104_.m_49966_() : Blocks.f_50041_.m_49966_(),
                    i == chestTent, r);
        }

        // ---- The shrine: a post with four corner posts, and a chest on top ----
        BlockPos shrine = new BlockPos(cx + 6, y, cz);
        set(level, shrine.m_123341_(), y, shrine.m_123343_(), Blocks.f_50441_.m_49966_());
        // Corner posts stand two blocks diagonally from the shrine post and are two blocks tall.
        for (int[] o : new int[][] { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } }) {
            set(level, shrine.m_123341_() + o[0] * 2, y, shrine.m_123343_() + o[1] * 2, Blocks.f_50441_.m_49966_());
            set(level, shrine.m_123341_() + o[0] * 2, y + 1, shrine.m_123343_() + o[1] * 2, Blocks.f_50489_.m_49966_());
        }
        // The chest goes directly above the shrine post at y+1, facing west toward the centre.
        chest(level, shrine.m_7494_(), Direction.WEST, r);
        // Up to two small shimmer pools on the platform.
        int pools = r.m_188503_(3);
        // pools is 0 to 2, and a skipped pool is not replaced, so the real count can be lower.
        for (int i = 0; i < pools; i++) {
            // Each pool gets a random angle on radius 11, with the 2x2 patch extending toward +x
            // and +z from the rounded point.
            double a = r.m_188500_() * Math.PI * 2;
            int px = cx + (int) Math.round(Math.cos(a) * 11), pz = cz + (int) Math.round(Math.sin(a) * 11);
            if (Math.abs(px - cx) <= 2 || Math.abs(pz - cz) <= 2) continue; // keep clear of the walkway
            for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++) set(level, px + dx, y - 1, pz + dz, shimmer);
        }
    }

    /** A small wool tent, closed at the back, optionally holding a chest. */
    private static void tent(ServerLevel level, int x, int y, int z, BlockState wool, boolean withChest, RandomSource r) {
        // Side walls and a ridge running along z, open at the front.
        for (int dz = -2; dz <= 2; dz++) {
            set(level, x - 1, y, z + dz, wool);
            set(level, x + 1, y, z + dz, wool);
            set(level, x, y + 1, z + dz, wool);
        }
        set(level, x, y, z + 2, wool); // the back
        // The chest stands just in front of the back wall, facing north toward the open side at
        // z-2.
        if (withChest) chest(level, new BlockPos(x, y, z + 1), Direction.NORTH, r);
    }

    private static void chest(ServerLevel level, BlockPos pos, Direction facing, RandomSource r) {
        // Uses flag 2, like set, so clients are updated.
        level.m_7731_(pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing), 2);
        // Attaches LOOT to the chest with a seed drawn from r. Because r is seeded per cell, the
        // seed repeats on a rebuild.
        RandomizableContainerBlockEntity.m_222766_(level, r, pos, LOOT);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // Flag 2 sends each change to clients without neighbour updates, so placed blocks don't
        // react to one another while the sanctuary is built.
        level.m_7731_(new BlockPos(x, y, z), state, 2);
    }

    // ---- /locate ------------------------------------------------------------------------------------

    /**
     * The sanctuary is not a real structure, so "/locate structure" for its id is cancelled and
     * answered from the End biome layout instead.
     */
    @SubscribeEvent
    public static void onCommand(net.minecraftforge.event.CommandEvent event) {
        // Matching uses the raw trimmed, lower-cased input, and ID may appear anywhere after the
        // prefix.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) return;
        var source = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!source.m_6761_(2)) return;
        // Cancelling stops the normal command from running and reporting the id as unknown.
        event.setCanceled(true);
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BlockPos nearest = findNearest(source.m_81372_(), origin);
        if (nearest == null) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237110_(
                    "commands.locate.structure.not_found", ID));
            return;
        }
        // Distance comes from the squared distance to the returned position, whose y is fixed at
        // 70, so height differences count. The result is truncated to an int.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest));
        net.minecraft.network.chat.Component posText = net.minecraft.network.chat.ComponentUtils
                .m_130748_(net.minecraft.network.chat.Component.m_237110_("chat.coordinates",
                        nearest.m_123341_(), "~", nearest.m_123343_()))
                .m_130938_(style -> style.m_131140_(net.minecraft.ChatFormatting.GREEN)
                        .m_131142_(new net.minecraft.network.chat.ClickEvent(
                                net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + nearest.m_123341_() + " ~ " + nearest.m_123343_()))
                        .m_131144_(new net.minecraft.network.chat.HoverEvent(
                                net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                                net.minecraft.network.chat.Component.m_237115_("chat.coordinates.tooltip"))));
        // The green coordinates suggest a "/tp" to the found x and z, keeping the player's current
        // y.
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237110_(
                "commands.locate.structure.success", ID, posText, distance), false);
    }

    /** Nearest shimmer sanctuary cell centre in the End, or null in any other dimension. */
    @org.jetbrains.annotations.Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        // Cells are 512 blocks wide, and bx, bz is the cell containing the origin, floor-divided
        // so negatives round down.
        if (level.m_46472_() != Level.f_46430_) return null;
        long bx = Math.floorDiv(origin.m_123341_(), 512), bz = Math.floorDiv(origin.m_123343_(), 512);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Searches square rings outward to 48 cells and stops early once the best match beats
        // every farther ring. For example, a match 700 blocks away stops the search at r = 3,
        // since 700 < 1024.
        for (int r = 0; r <= 48; r++) {
            // Stop once every further ring lies farther away than the best find.
            if (best != null && r > 2 && Math.sqrt(bestD) < (r - 1) * (double) 512) break;
            for (long dx = -r; dx <= r; dx++)
            for (long dz = -r; dz <= r; dz++) {
                // Keeps only cells whose Chebyshev distance is exactly r, so each cell is checked
                // once across all rings.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring only
                if (EndBiomeLayout.biomeOfCell(bx + dx, bz + dz) != 7) continue;
                int[] c = EndBiomeLayout.centreOf(bx + dx, bz + dz);
                double d = (double) (c[0] - origin.m_123341_()) * (c[0] - origin.m_123341_())
                        + (double) (c[1] - origin.m_123343_()) * (c[1] - origin.m_123343_());
                // Strict less-than keeps the first-found centre on ties. The y of 70 is fixed and
                // not read from terrain.
                if (d < bestD) { bestD = d; best = new BlockPos(c[0], 70, c[1]); }
            }
        }
        return best;
    }

    /** Which sanctuary cells have been built, saved with the level. */
    public static final class Data extends SavedData {
        /**
         * Storage file name under the level's data storage, so the registry persists per level.
         */
        private static final String NAME = "goldswands_shimmer_sanctuaries";
        final Set<Long> built = new HashSet<>();

        static Data get(ServerLevel level) {
            // Loads the saved instance or creates an empty one on first use.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        void mark(long k) {
            // Dirties the data only on a new key, so marking an already-built cell triggers no
            // extra save.
            if (built.add(k)) m_77762_();
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            for (long l : tag.m_128467_("Built")) d.built.add(l);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes the set as a long array under "Built", the same key that load reads.
            tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
