/*
 * Builds large hollow trees into existing sky-realm terrain, one cell at a time, and answers the
 * locate command for them. Every 40 server ticks the cells around each sky-realm player are
 * checked. Tree cells not yet handled are either queued for a full build or, when already recorded
 * and still standing, furnished if that step was missed. One queued job is built per tick, and the
 * results go into a per-level saved record of built cells, Heart-Bud positions and furnished
 * cells. The queue and the verified set last only for one server session, while the saved record
 * persists.
 */
package com.allenia.goldswands.worldgen;

import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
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

/**
 * The Atlas Tree ({@code goldswands:atlas_tree}): a hollow column with a
 * spiral ramp inside, three landings, and a domed crown holding the
 * Heart-Bud.
 *
 * <p>Trees are built into already generated chunks of the sky realm. Players'
 * surrounding cells are scanned periodically, candidate cells are queued and
 * built one per tick, and built cells are recorded so each is built once.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AtlasTreeGeneration {

    private AtlasTreeGeneration() {
    }

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /** The structure's id — the {@code /locate} command resolves it directly. */
    public static final String ID = "goldswands:atlas_tree";
    private static final int SCAN_RANGE = 192;

    /** Trunk height, and the column's outer and inner radii. */
    private static final int HEIGHT = 90;
    /**
     * Once the 0.4 and 0.5 margins used in build are added, OUTER_R puts the shell's outer edge at
     * 7.4 blocks from the axis and INNER_R puts the hollow's edge at 5.5.
     */
    private static final int OUTER_R = 7;
    private static final int INNER_R = 5; // the hollow central shaft

    /** The inner spiral ramp: climbs {@link #RISE_PER_TURN} blocks per loop. */
    private static final double RISE_PER_TURN = 12.0;

    /** Heights of the landings above the ground. */
    private static final int[] LANDINGS = {22, 44, 66};

    /** The domed crown's ground-plate radius. */
    private static final int ARENA_R = 16;

    /** A queued build of one cell's tree. */
    private record Job(ServerLevel level, long key, int x, int z) {
    }

    /**
     * Builds waiting for a tick, in arrival order: scan appends jobs and onServerTick takes one
     * per tick, so a burst of new cells is spread over many ticks.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();
    /**
     * Keys currently in PENDING. Scan checks it so a cell is never queued twice, and onServerTick
     * removes the key in a finally block whether the build succeeded, declined or threw.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /** Cells already checked or built this session. */
    private static final Set<Long> VERIFIED = new HashSet<>();

    /**
     * Packs two cell coordinates into one long, cx in the low 32 bits and cz in the high 32. Each
     * is masked so a negative cx cannot spread sign bits into the cz half. Example: cx = -1, cz =
     * 2 gives 0xFFFFFFFF | 0x200000000 = 0x2FFFFFFFF.
     */
    private static long key(long cx, long cz) {
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /** The tree's centre in a cell, or {@code null} when the cell is not a tree cell. */
    @Nullable
    private static int[] centreOf(long cx, long cz) {
        // Only cells whose region kind is 5 can hold a tree. The first island spot of such a cell
        // is the trunk centre, and a cell with no spots also yields null.
        if (FloatingIslandRegions.kindOf(cx, cz) != 5) {
            return null;
        }
        java.util.List<FloatingIslandRegions.IslandSpot> spots = FloatingIslandRegions.spotsOf(cx, cz);
        return spots.isEmpty() ? null : new int[]{spots.get(0).x(), spots.get(0).z()};
    }

    /**
     * Runs inside FloatingIslandRegions.with for the sky realm layout, as findNearest does, so
     * both resolve cells the same way. For each player, the 3x3 block of cells centred on the
     * player's own cell is examined.
     */
    private static void scan(ServerLevel level) {
        FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            for (ServerPlayer player : level.players()) {
                long bx = FloatingIslandRegions.cellOf(player.getBlockX());
                long bz = FloatingIslandRegions.cellOf(player.getBlockZ());
                for (long dx = -1; dx <= 1; dx++) {
                    for (long dz = -1; dz <= 1; dz++) {
                        long cx = bx + dx;
                        long cz = bz + dz;
                        long k = key(cx, cz);
                        // Cells handled earlier this session, or already waiting, are skipped
                        // before any region lookup.
                        if (VERIFIED.contains(k) || QUEUED.contains(k)) {
                            continue;
                        }
                        int[] c = centreOf(cx, cz);
                        if (c == null) {
                            continue;
                        }
                        // A tree is taken only if its centre is within 192 blocks horizontally of
                        // this player; farther ones are picked up by a later scan once someone
                        // comes closer. Comparing squared distances avoids a square root.
                        double ddx = c[0] - player.getX();
                        double ddz = c[1] - player.getZ();
                        if (ddx * ddx + ddz * ddz > SCAN_RANGE * SCAN_RANGE) {
                            continue;
                        }
                        // A recorded cell counts as present only while stem is still found in the
                        // test column. A record whose stem is gone, or a cell with no record,
                        // falls to the else branch and is queued for a full build.
                        if (Data.get(level).built.contains(k) && standing(level, c[0], c[1])) {
                            // Already built: furnish it if that never happened.
                            retrofit(level, k, c[0], c[1]);
                            VERIFIED.add(k);
                        } else {
                            QUEUED.add(k);
                            PENDING.addLast(new Job(level, k, c[0], c[1]));
                        }
                    }
                }
            }
        });
    }

    /** Whether a stem block stands anywhere in the column at the trunk's shell. */
    private static boolean standing(ServerLevel level, int x, int z) {
        // Loads the chunk holding the test column before reading it. The column is at x + 6, in
        // the wall ring between 5.5 and 7.4; there the vein pattern never matches and the slit
        // test never applies, so a built trunk has stem over its whole height. Rows are read from
        // minimum to maximum build height, stopping at the first stem.
        level.getChunk((x + OUTER_R - 1) >> 4, z >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x + OUTER_R - 1, 0, z);
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
            if (level.getBlockState(p.setY(y)).is(ModBlocks.ATLAS_STEM.get())) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work is done only in the END phase, so it runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Scans every 40 ticks, and only when the sky realm is loaded and has players. The build
        // step below runs every tick regardless, so the queue keeps draining after players leave.
        if (server != null && server.getTickCount() % 40 == 0) {
            ServerLevel sky = server.getLevel(ModDimensions.SKY_REALM);
            if (sky != null && !sky.players().isEmpty()) {
                scan(sky);
            }
        }
        // At most one tree is built per tick, since a single build places thousands of blocks.
        Job job = PENDING.poll();
        if (job == null) {
            return;
        }
        try {
            // The seed is the cell key XORed with a fixed constant, so a given cell always gets
            // the same roots, flowers and spawner rolls.
            if (build(job.level(), job.x(), job.z(),
                    RandomSource.create(job.key() ^ 0x41544C53L))) {
                // Record the cell only when the tree was actually built.
                Data.get(job.level()).mark(job.key());
            }
            // A cell is marked verified even when build returned false for low ground, so it is
            // not retried until the next session. Only a thrown exception leaves it unverified and
            // open to being queued again on the next scan.
            VERIFIED.add(job.key());
        } catch (Exception e) {
            LOGGER.error("[AtlasTree] failed at {},{}", job.x(), job.z(), e);
        } finally {
            // Removing the key in finally keeps QUEUED matching PENDING even when the build
            // throws.
            QUEUED.remove(job.key());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears session state only. The per-level Data survives, and in the next session scan
        // re-checks each cell against the stored records.
        PENDING.clear();
        QUEUED.clear();
        VERIFIED.clear();
    }

    /**
     * Builds the whole tree: base shelf and roots, column, doorway, spiral
     * ramp, landings with mob packs, crown, Heart-Bud, furnishings and flowers.
     *
     * @return {@code false} when the ground is too low to build on.
     */
    private static boolean build(ServerLevel level, int cx, int cz, RandomSource random) {
        // Load every chunk within the structure's horizontal reach first.
        int reach = OUTER_R + 23;
        // A reach of 30 covers the roots (up to 20 blocks out plus skew) and the crown rim at 18.
        // Example: with cx = 100, chunk columns 70 >> 4 = 4 through 130 >> 4 = 8 are loaded along
        // x, and likewise along z.
        for (int x = (cx - reach) >> 4; x <= (cx + reach) >> 4; x++) {
            for (int z = (cz - reach) >> 4; z <= (cz + reach) >> 4; z++) {
                level.getChunk(x, z);
            }
        }
        // Ground is read once, at the centre column, and every later part of the tree is placed
        // relative to this single value.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
        // Declines sites within five blocks of the minimum build height, such as an empty column
        // where the heightmap bottoms out. The caller then records nothing.
        if (ground <= level.getMinBuildHeight() + 5) {
            return false;
        }
        BlockState stem = ModBlocks.ATLAS_STEM.get().defaultBlockState();
        BlockState cap = ModBlocks.ATLAS_CAP.get().defaultBlockState();
        BlockState soil = ModBlocks.ATLAS_SOIL.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // ---- grounding: a shelf around the trunk's base, plus six roots ----
        int top = ground + HEIGHT;
        // The shelf spans twelve layers, from six below ground to five above, and narrows as it
        // rises. At dy = -6 its radius is 7 + 12 * 0.8 = 16.6, so the lowest layers fill the ±14
        // square except its far corners; at dy = 5 it is 7.8. Cells inside 5.5 are skipped so the
        // shelf never plugs the hollow core.
        for (int dy = -6; dy < 6; dy++) {
            double rad = OUTER_R + Math.max(0, 6 - dy) * 0.8;
            for (int dx = -14; dx <= 14; dx++) {
                for (int dz = -14; dz <= 14; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > rad || d < INNER_R + 0.5) {
                        continue;
                    }
                    set(level, cx + dx, ground + dy, cz + dz, stem);
                }
            }
        }
        // Roots: six arms running outward from the shelf, following the ground.
        for (int arm = 0; arm < 6; arm++) {
            // Arms are spaced 60 degrees apart, each with up to 0.4 radians of random skew, and
            // are 7 to 12 blocks long.
            double angle = arm * Math.PI / 3 + random.nextDouble() * 0.4;
            int len = 7 + random.nextInt(6);
            for (int i = 0; i < len; i++) {
                // Root blocks start 9 blocks from the centre and step one block further out per
                // iteration.
                double d = 9 + i;
                int x = cx + (int) Math.round(Math.cos(angle) * d);
                int z = cz + (int) Math.round(Math.sin(angle) * d);
                // The height is read per root column after the shelf is placed, so a root crossing
                // the shelf rides on top of it. Blocks start at y - 1, the surface block, and the
                // first three steps sit one block higher.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Thicker near the trunk, then a single block.
                int thick = i < len / 2 ? 2 : 1;
                // With len = 8, steps 0 to 3 are two blocks thick and steps 4 to 7 are one.
                // Integer division means len = 7 gives three thick steps.
                for (int t = 0; t < thick; t++) {
                    set(level, x, y - 1 + t + (i < 3 ? 1 : 0), z, stem);
                }
            }
        }

        // ---- the column: outer shell, hollow core, full height ----
        for (int y = ground - 1; y <= top; y++) {
            // Starts one row below ground, so the hollow gets a soil floor there, and runs through
            // top inclusive, which is also the crown plate's row. Anything inside 5.5 is set to
            // air, clearing terrain that filled the core.
            for (int dx = -OUTER_R; dx <= OUTER_R; dx++) {
                for (int dz = -OUTER_R; dz <= OUTER_R; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > OUTER_R + 0.4) {
                        continue;
                    }
                    int x = cx + dx;
                    int z = cz + dz;
                    if (d < INNER_R + 0.5) {
                        // Hollow: floor seal, otherwise open air.
                        set(level, x, y, z, y == ground - 1 ? soil : air);
                        continue;
                    }
                    // Bands of cap blocks in the wall, and slit windows on the
                    // outer curve.
                    boolean vein = (y - ground) % 6 == 3 && Math.floorMod(dx * 3 + dz * 7, 5) == 0;
                    // Veins: on rows 3, 9, 15 and so on above ground, cells where 3dx + 7dz is a
                    // multiple of 5 become cap. Slits: on rows 8, 23, 38, 53, 68 and 83,
                    // outer-ring cells beyond 6.4 where dx + 3dz is a multiple of 9 become air. A
                    // slit wins over a vein. On the floor row, Java's % gives -1, so neither
                    // pattern matches there.
                    boolean slit = (y - ground) % 15 == 8 && d > OUTER_R - 0.6
                            && Math.floorMod(dx + dz * 3, 9) == 0;
                    set(level, x, y, z, slit ? air : vein ? cap : stem);
                }
            }
        }

        // A doorway through the south wall at ground level.
        for (int dz = INNER_R - 1; dz <= OUTER_R + 6; dz++) {
            // Cuts along +z from dz = 4, inside the hollow, out to dz = 13, three blocks wide and
            // four tall, through wall and shelf alike. The ramp is placed afterwards, so any ramp
            // blocks falling in this opening remain.
            for (int dx = -1; dx <= 1; dx++) {
                for (int y = 0; y < 4; y++) {
                    set(level, cx + dx, ground + y, cz + dz, air);
                }
            }
        }

        // ---- the spiral ramp along the inner wall ----
        for (int dx = -INNER_R; dx <= INNER_R; dx++) {
            // The ramp fills the ring from 3 to 5.5 blocks out; the central core under 3 blocks
            // stays open as a vertical shaft.
            for (int dz = -INNER_R; dz <= INNER_R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d < 3.0 || d > INNER_R + 0.5) {
                    continue;
                }
                // Maps each column's angle to frac in 0..1: frac is 0.5 on the +x side, where
                // atan2 is 0, and near 0 or 1 on the -x side.
                double frac = (Math.atan2(dz, dx) + Math.PI) / (2 * Math.PI);
                // One step per turn, at the height this angle reaches in that turn.
                int turn = 0;
                while (true) {
                    // Each column gets one step per turn, at ground + floor((turn + frac) * 12).
                    // Example: a column with frac = 0.25 gets steps at ground + 3, 15, 27 and so
                    // on, stopping before top. Neighbouring columns differ by fractions of a turn,
                    // so the steps climb gradually around the ring.
                    int y = ground + (int) Math.floor((turn + frac) * RISE_PER_TURN);
                    if (y >= top) {
                        break;
                    }
                    // Some turns leave a gap near the halfway angle.
                    boolean gap = (turn == 1 || turn == 3 || turn == 5 || turn == 6)
                            && frac > 0.48 && frac < 0.53;
                    // On turns 1, 3, 5 and 6, columns with frac between 0.48 and 0.53 are left
                    // out, opening a narrow break in the ramp on the +x side.
                    if (!gap) {
                        set(level, cx + dx, y, cz + dz, stem);
                    }
                    turn++;
                }
            }
        }

        // ---- landings: platforms on the ramp at each landing height ----
        for (int h : LANDINGS) {
            int y = ground + h;
            // Pad centre, offset toward where the ramp passes at this height.
            double turnPos = h / RISE_PER_TURN;
            // Inverts the ramp mapping: the fractional part of h / 12 is the frac where the ramp
            // reaches height h, turned back into an angle. Example: for h = 22, 22 / 12 = 1.833,
            // frac = 0.833, angle = 0.833 * 2π - π ≈ 2.09 radians. The pad centre sits 1.8 blocks
            // from the axis along that angle.
            double angle = (turnPos - Math.floor(turnPos)) * 2 * Math.PI - Math.PI;
            double px = cx + Math.cos(angle) * 1.8;
            double pz = cz + Math.sin(angle) * 1.8;
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    double fromPad = Math.hypot(cx + dx - px, cz + dz - pz);
                    // Cells within 3.2 of the pad centre and strictly inside 3.0 of the axis are
                    // filled. The band beyond 2.4 from the pad becomes cap and the rest stem. The
                    // axis limit keeps the platform within the open core, inside the ramp ring.
                    if (fromPad > 3.2 || Math.hypot(dx, dz) >= 3.0) {
                        continue;
                    }
                    set(level, cx + dx, y, cz + dz, fromPad > 2.4 ? cap : stem);
                }
            }
            // One block above the platform, where the mobs can stand.
            spawnPack(level, BlockPos.containing(px, y + 1, pz), 3, 2);
        }
        // A pack at the base of the shaft.
        spawnPack(level, new BlockPos(cx, ground, cz), 3, 1);

        // ---- the crown ----
        for (int dx = -(ARENA_R + 2); dx <= ARENA_R + 2; dx++) {
            // The square reaches 18 blocks out so that the rim band, from 16 to 17.2 blocks, is
            // covered.
            for (int dz = -(ARENA_R + 2); dz <= ARENA_R + 2; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = cx + dx;
                int z = cz + dz;
                // Within 16 blocks, the plate row at top is air under 5.5, which opens onto the
                // shaft, cap beyond 14.5, and soil between. The twelve rows above are cleared.
                if (d <= ARENA_R) {
                    // Ground: a soil plate with a cap rim, a hole at the
                    // centre over the shaft below.
                    boolean hole = d < 5.5;
                    set(level, x, top, z, hole ? air : d > ARENA_R - 1.5 ? cap : soil);
                    // Clear the space above the plate.
                    for (int y = top + 1; y <= top + 12; y++) {
                        set(level, x, y, z, air);
                    }
                    // Rounded underside below the plate.
                    int belly = (int) Math.round(Math.sqrt(Math.max(0, ARENA_R * ARENA_R - d * d)) * 0.35);
                    // Belly depth is round(sqrt(256 - d²) * 0.35). That gives 5 at d = 5.5, 4 at d
                    // = 10 (sqrt(156) ≈ 12.5), and 0 at d = 16. The lowest belly row is cap and
                    // the rows above it stem. Hole columns get no belly.
                    if (!hole) {
                        for (int y = top - belly; y < top; y++) {
                            if (d < 5.5 && y >= top - 2) {
                                continue;
                            }
                            set(level, x, y, z, y == top - belly ? cap : stem);
                        }
                    }
                } else if (d <= ARENA_R + 1.2) {
                    // Rim: a lip of cap blocks around the plate.
                    set(level, x, top, z, cap);
                    set(level, x, top + 1, z, cap);
                    // Rim columns where 5dx + 3dz is a multiple of 7 get a third cap block,
                    // raising the lip at spaced points.
                    if (Math.floorMod(dx * 5 + dz * 3, 7) == 0) {
                        set(level, x, top + 2, z, cap);
                    }
                }
            }
        }
        // Clear the shaft just below the crown.
        for (int y = top - 8; y < top; y++) {
            // Eight rows under the plate, within radius 2 of the axis, are set to air unless they
            // already hold stem.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx * dx + dz * dz > 4) {
                        continue;
                    }
                    // Stem blocks are kept.
                    if (level.getBlockState(new BlockPos(cx + dx, y, cz + dz))
                            .is(ModBlocks.ATLAS_STEM.get())) {
                        continue;
                    }
                    set(level, cx + dx, y, cz + dz, air);
                }
            }
        }

        // The Heart-Bud on the crown plate, north of the shaft.
        BlockPos bud = new BlockPos(cx, top, cz - ARENA_R + 5);
        // The bud replaces the plate block 11 blocks north (-z) of the axis, inside the soil band,
        // with the same flag that set uses.
        level.setBlock(bud, ModBlocks.ATLAS_HEARTBUD.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        // The cell key is recomputed from the centre coordinates. It keys both the Heart-Bud
        // record and the furnished mark, and retrofit later reads the bud position back through it
        // to recover the ground height.
        long cellKey = key(FloatingIslandRegions.cellOf(cx), FloatingIslandRegions.cellOf(cz));
        Data.get(level).arena(cellKey, bud);
        // Furnishing runs before the flowers, and Data.furnish follows at once, so scan's retrofit
        // call finds the cell already done.
        furnish(level, cx, cz, ground, random);
        // Furnished now, so the retrofit pass skips this cell.
        Data.get(level).furnish(cellKey);

        // ---- sky flowers on the trunk's outer faces ----
        BlockState bloom = ModBlocks.SKY_FLOWERS.get().defaultBlockState();
        // Each row, from ground to one below top, gets four random tries at points 8 blocks from
        // the axis, just outside the 7.4-block shell. Only air cells get a flower.
        for (int y = ground; y < top; y++) {
            for (int k = 0; k < 4; k++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                int x = cx + (int) Math.round(Math.cos(angle) * 8.0);
                int z = cz + (int) Math.round(Math.sin(angle) * 8.0);
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.getBlockState(pos).isAir()) {
                    continue;
                }
                // The flower's face is set toward the first horizontal neighbour that is stem. If
                // no neighbour is stem, nothing is placed.
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    if (level.getBlockState(pos.relative(side)).is(ModBlocks.ATLAS_STEM.get())) {
                        level.setBlock(pos, bloom.setValue(MultifaceBlock.getFaceProperty(side), true),
                                Block.UPDATE_CLIENTS);
                        break;
                    }
                }
            }
        }
        // Reaching here means the tree was fully placed, and the caller records the cell as built.
        return true;
    }


    /** Loot tables for the tree's chests. */
    public static final ResourceLocation LOOT = new ResourceLocation("goldswands", "chests/atlas_tree");
    /**
     * Used only for the second chest on the top landing.
     */
    public static final ResourceLocation LOOT_TOP = new ResourceLocation("goldswands", "chests/atlas_tree_top");

    /**
     * Places a spawner and a chest on each landing, a second chest with the
     * better table on the top landing, and a chest inside the base.
     */
    private static void furnish(ServerLevel level, int cx, int cz, int ground, RandomSource random) {
        // Pad centres use the same formula as build and do not depend on random, so furnishings
        // land on the platforms whether furnish is called from build or from retrofit.
        for (int i = 0; i < LANDINGS.length; i++) {
            int h = LANDINGS[i];
            int y = ground + h;
            double turnPos = h / RISE_PER_TURN;
            double angle = (turnPos - Math.floor(turnPos)) * 2 * Math.PI - Math.PI;
            double px = cx + Math.cos(angle) * 1.8;
            double pz = cz + Math.sin(angle) * 1.8;

            java.util.List<BlockPos> spots = new java.util.ArrayList<>();
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    double fromPad = Math.hypot(cx + dx - px, cz + dz - pz);
                    // Spots lie one block above the platform, within 2.0 of the pad centre, which
                    // is a tighter circle than the 3.2-block platform, and inside the 3-block
                    // core.
                    if (fromPad <= 2.0 && Math.hypot(dx, dz) < 3.0) {
                        spots.add(new BlockPos(cx + dx, y + 1, cz + dz));
                    }
                }
            }
            if (spots.isEmpty()) {
                continue;
            }
            // Spawner nearest the pad centre, chests at the far end.
            spots.sort((a, b) -> Double.compare(
                    Math.hypot(a.getX() - px, a.getZ() - pz),
                    Math.hypot(b.getX() - px, b.getZ() - pz)));
            // After sorting by distance from the pad centre, the first spot is the closest and the
            // last is the farthest.
            BlockPos spawner = spots.get(0);
            // The spawner goes in only while its spot is still air, so furnishing a tree a second
            // time replaces nothing there.
            if (level.getBlockState(spawner).isAir()) {
                level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.getBlockEntity(spawner) instanceof SpawnerBlockEntity be) {
                    // Middle landing spawns sprites, the others crawlers.
                    be.setEntityId(i == 1
                            ? com.allenia.goldswands.entity.ModEntities.ATLAS_SPRITE.get()
                            : com.allenia.goldswands.entity.ModEntities.ATLAS_CRAWLER.get(), random);
                }
            }
            // The farthest spot gets the regular chest. Chest refuses cells that are neither air
            // nor replaceable, so a repeated furnish leaves existing chests alone.
            chest(level, spots.get(spots.size() - 1), LOOT, random);
            // The top landing gets a second chest with the better table.
            if (i == LANDINGS.length - 1 && spots.size() > 2) {
                // Applies only to the last landing, and only with at least three spots, so the
                // second chest never lands on the spawner at index 0.
                chest(level, spots.get(spots.size() - 2), LOOT_TOP, random);
            }
        }
        // One more chest inside the base.
        chest(level, new BlockPos(cx, ground, cz - 3), LOOT, random);
    }

    /**
     * Places a chest and, when the new block entity is a randomizable container, assigns the loot
     * table with a seed drawn from random, which fixes what the table yields for that chest.
     */
    private static void chest(ServerLevel level, BlockPos at, ResourceLocation table, RandomSource random) {
        // Only into air or a replaceable block.
        if (!level.getBlockState(at).isAir() && !level.getBlockState(at).canBeReplaced()) {
            return;
        }
        level.setBlock(at, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(at) instanceof RandomizableContainerBlockEntity container) {
            container.setLootTable(table, random.nextLong());
        }
    }

    /**
     * Furnishes a tree that is recorded as built but not yet furnished, once
     * per cell. Nothing is rebuilt.
     */
    private static void retrofit(ServerLevel level, long cellKey, int cx, int cz) {
        // Returns without changes if the cell is already marked furnished or has no stored bud
        // position.
        Data data = Data.get(level);
        if (data.furnished.contains(cellKey)) {
            return;
        }
        BlockPos bud = data.arenas.get(cellKey);
        if (bud == null) {
            return;
        }
        // The bud sits on the plate row, ground + HEIGHT, so subtracting HEIGHT recovers the
        // ground height that build used. Example: a bud at y = 170 gives ground = 80.
        int ground = bud.getY() - HEIGHT;
        // Loads only chunks within 8 blocks, which covers the landing spots within 3 of the axis
        // and the base chest at cz - 3.
        for (int x = (cx - 8) >> 4; x <= (cx + 8) >> 4; x++) {
            for (int z = (cz - 8) >> 4; z <= (cz + 8) >> 4; z++) {
                level.getChunk(x, z);
            }
        }
        // The seed comes from the cell key XORed with a constant different from the build seed's,
        // so retrofit rolls are repeatable per cell.
        furnish(level, cx, cz, ground, RandomSource.create(cellKey ^ 0x4655524EL));
        // Marking afterwards means later scans, including those in new sessions, skip this cell.
        data.furnish(cellKey);
    }

    private static void spawnPack(ServerLevel level, BlockPos at, int crawlers, int sprites) {
        // Creates the crawlers first, then the sprites. A null from create skips that mob, so
        // fewer may appear.
        for (int i = 0; i < crawlers + sprites; i++) {
            Mob mob = (i < crawlers
                    ? com.allenia.goldswands.entity.ModEntities.ATLAS_CRAWLER.get()
                    : com.allenia.goldswands.entity.ModEntities.ATLAS_SPRITE.get())
                    .create(level);
            if (mob == null) {
                continue;
            }
            // Mobs stand in rows of three across x, offset -1, 0 and +1 from the block centre,
            // with one row per three mobs along +z; sprites stand two blocks higher. Example with
            // 3 crawlers and 2 sprites: crawlers at x - 0.5, + 0.5 and + 1.5 on the first row, and
            // sprites at x - 0.5 and + 0.5 on the second row, at y + 2.
            mob.moveTo(at.getX() + 0.5 + (i % 3) - 1, at.getY() + (i < crawlers ? 0 : 2),
                    at.getZ() + 0.5 + (i / 3), level.random.nextFloat() * 360, 0);
            // Runs structure-spawn setup at the local difficulty before the mob is added.
            // Persistence keeps it from despawning when players leave.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null, null);
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);
        }
    }

    /** Places a block without triggering neighbour updates — thousands per tree. */
    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /**
     * Answers {@code /locate structure goldswands:atlas_tree} here and cancels
     * the command. Everything else falls through untouched.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // The raw command text is trimmed and lowercased. Any command that starts with "locate
        // structure" and mentions the id anywhere is taken over, for a sender that may run locate.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) {
            return;
        }
        net.minecraft.commands.CommandSourceStack source = event.getParseResults().getContext().getSource();
        // A sender below the locate command's permission level is left to the dispatcher, which
        // refuses it.
        if (!source.hasPermission(2)) {
            return;
        }
        // Cancelling stops normal command handling, so only the reply below is sent.
        event.setCanceled(true);
        BlockPos origin = BlockPos.containing(source.getPosition());
        // Searches from the source's block position in the source's own level. Outside the sky
        // realm, findNearest gives null and the not-found message is sent.
        BlockPos nearest = findNearest(source.getLevel(), origin);
        if (nearest == null) {
            source.sendFailure(net.minecraft.network.chat.Component.translatable(
                    "commands.locate.structure.not_found", ID));
            return;
        }
        // Distance is horizontal only: the target is moved to the origin's y before measuring,
        // then truncated to whole blocks.
        int distance = (int) Math.sqrt(origin.distSqr(nearest.atY(origin.getY())));
        // The coordinates show "~" for y, and clicking them suggests a teleport that keeps the
        // player's own height.
        net.minecraft.network.chat.Component posText = net.minecraft.network.chat.ComponentUtils.wrapInSquareBrackets(
                net.minecraft.network.chat.Component.translatable("chat.coordinates", nearest.getX(), "~", nearest.getZ()))
                .withStyle(style -> style
                        .withColor(net.minecraft.ChatFormatting.GREEN)
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + nearest.getX() + " ~ " + nearest.getZ()))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent(
                                net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT,
                                net.minecraft.network.chat.Component.translatable("chat.coordinates.tooltip"))));
        source.sendSuccess(() -> net.minecraft.network.chat.Component.translatable(
                "commands.locate.structure.success", ID, posText, distance), false);
    }

    /**
     * The nearest tree centre to {@code origin} in the sky realm, searched ring
     * by ring out to 40 cells; {@code null} in any other dimension or when no
     * tree is found.
     */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        if (level.dimension() != ModDimensions.SKY_REALM) {
            return null;
        }
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long bx = FloatingIslandRegions.cellOf(origin.getX());
            long bz = FloatingIslandRegions.cellOf(origin.getZ());
            int cell = FloatingIslandRegions.SKY_REALM_LAYOUT.cellSize();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int ring = 0; ring <= 40; ring++) {
                // Every cell in ring r lies at least (r - 1) cell widths from the origin, because
                // the origin is inside the ring-0 cell. Once the best tree is nearer than that, no
                // farther ring can beat it. Rings 0 to 2 are always searched.
                if (best != null && ring > 2 && Math.sqrt(bestD) < (ring - 1) * cell) {
                    // Nothing in this ring can beat the best already held.
                    break;
                }
                for (long dx = -ring; dx <= ring; dx++) {
                    for (long dz = -ring; dz <= ring; dz++) {
                        // Only the border of the ring's square is visited; for ring 0 that is the
                        // origin's own cell.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue; // ring border only — interiors done before
                        }
                        int[] centre = centreOf(bx + dx, bz + dz);
                        if (centre == null) {
                            continue;
                        }
                        // Squared distances are computed in double so that far-apart coordinates
                        // cannot overflow int.
                        double d = (double) (centre[0] - origin.getX()) * (centre[0] - origin.getX())
                                + (double) (centre[1] - origin.getZ()) * (centre[1] - origin.getZ());
                        if (d < bestD) {
                            bestD = d;
                            // The y is fixed at 150 rather than taken from the tree; onCommand
                            // reads only x and z.
                            best = new BlockPos(centre[0], 150, centre[1]);
                        }
                    }
                }
            }
            return best;
        });
    }

    /** The trees already built, by cell, plus where each one's Heart-Bud sits. */
    public static final class Data extends SavedData {

        /**
         * The name under which this record is kept in the level's data storage.
         */
        private static final String NAME = "goldswands_atlas_trees";

        /**
         * Cells marked only after build returned true.
         */
        final Set<Long> built = new HashSet<>();
        /**
         * Heart-Bud position per cell key, from which retrofit derives the ground height.
         */
        final Map<Long, BlockPos> arenas = new HashMap<>();
        /** Cells whose tree has been furnished. */
        final Set<Long> furnished = new HashSet<>();

        /**
         * Set.add reports whether anything changed, and setDirty runs only then, so repeated marks
         * cause no save. Mark follows the same rule.
         */
        void furnish(long k) {
            if (furnished.add(k)) {
                setDirty();
            }
        }

        static Data get(ServerLevel level) {
            // Loads the record from the level's storage, or creates an empty one on first use. The
            // storage caches the instance, so all callers in a session share it.
            return level.getDataStorage().computeIfAbsent(Data::load, Data::new, NAME);
        }

        void mark(long k) {
            if (built.add(k)) {
                setDirty();
            }
        }

        /**
         * Overwrites any earlier position for the cell and always marks the record dirty.
         */
        void arena(long k, BlockPos pos) {
            arenas.put(k, pos);
            setDirty();
        }

        /**
         * Missing tags read back as empty arrays or an empty compound, so a record lacking a key
         * loads with an empty collection for it.
         */
        static Data load(CompoundTag tag) {
            Data data = new Data();
            for (long value : tag.getLongArray("Built")) {
                data.built.add(value);
            }
            for (long value : tag.getLongArray("Furnished")) {
                data.furnished.add(value);
            }
            CompoundTag arenaTag = tag.getCompound("Arenas");
            // Arena keys are the cell key in decimal and values are packed block positions,
            // matching save.
            for (String key : arenaTag.getAllKeys()) {
                data.arenas.put(Long.parseLong(key), BlockPos.of(arenaTag.getLong(key)));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag) {
            // Sets are written as long arrays, and the map as a compound keyed by the decimal cell
            // key, since compound keys must be strings.
            tag.putLongArray("Built", built.stream().mapToLong(Long::longValue).toArray());
            tag.putLongArray("Furnished", furnished.stream().mapToLong(Long::longValue).toArray());
            CompoundTag arenaTag = new CompoundTag();
            arenas.forEach((cellKey, pos) -> arenaTag.putLong(Long.toString(cellKey), pos.asLong()));
            tag.put("Arenas", arenaTag);
            return tag;
        }
    }
}
