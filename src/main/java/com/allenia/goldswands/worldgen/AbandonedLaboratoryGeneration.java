/*
 * Builds ruined laboratories in the End a bounded number of blocks per tick, and lets players wake
 * a boss from each laboratory's console. Each cell of a 1536-block grid gets a repeatable roll
 * from the world seed, memoised in SITES, that yields either a level ground point or nothing.
 * Every 40 server ticks, a scan queues a Job for any rolled site a player has come near. The tick
 * handler designs the head job's whole block map on first use, then drains it under a block count
 * and time budget, rolls chest loot, and records the site and its console in the level's saved
 * data. The right-click handler reads that record to gate waking, and the locate interceptor walks
 * rings of cells through the same site roll.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.entity.AmalgamationEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.TransmutationWandItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Abandoned laboratories in the End: a domed hall with vats, three side wings with loot
 * chests, and a console that wakes the Amalgamation.
 *
 * <p>Sites are rolled per grid cell from the world seed and built a few thousand blocks per
 * tick once a player comes near. The first waking of a console is free; later wakings cost
 * all five runes or a wand's resummon charge.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AbandonedLaboratoryGeneration {
    private AbandonedLaboratoryGeneration() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Structure id for {@code /locate}. Not registered with Forge. */
    public static final String ID = "goldswands:abandoned_laboratory";

    /** Loot table rolled into every wing chest. */
    public static final ResourceLocation LOOT = new ResourceLocation("goldswands", "chests/abandoned_laboratory");

    /** Site grid cell size: 96 chunks. */
    private static final int CELL = 1536;

    /** One candidate cell in three is really a laboratory. */
    private static final int ONE_IN = 3;

    /** Minimum horizontal distance of a site from the world origin. */
    private static final int MIN_DISTANCE = 1500;

    /** A site is built once a player comes within this horizontal distance of it. */
    private static final int SCAN_RANGE = 220;

    /** Inner radius of the round hall. */
    private static final int CHAMBER_RADIUS = 22;

    /** Height of the hall walls below the dome. */
    private static final int WALL_HEIGHT = 13;

    /** Outer radius of the built end-stone foundation. */
    private static final int FOUNDATION_RADIUS = 38;

    /** Console sits this many blocks north of the hall centre. */
    private static final int CONSOLE_OFFSET = 11;

    /** Upper bound on blocks placed per tick. */
    private static final int BLOCKS_PER_TICK = 5000;

    /**
     * Wall-clock cap of 6 ms per tick for block placement. It is only checked every 256 blocks, so
     * a tick can run slightly past it.
     */
    private static final long TICK_BUDGET_NANOS = 6_000_000L;

    /** Hash salt: decorrelates this roll from every other structure choice. */
    private static final long SALT = 0x4c414220L;

    /** One queued laboratory: its planned blocks, cell key, chest positions and random source. */
    private static final class Job {
        /**
         * The level the blocks are written into. Blocks are placed later, on other ticks, so the
         * job keeps its own reference.
         */
        final ServerLevel level;
        /**
         * Packed cell key from key(cx, cz). It identifies the job in QUEUED, VERIFIED and the
         * saved built set.
         */
        final long key;
        final BlockPos centre;
        /**
         * Insertion-ordered plan of every block to place. A later set() at the same position
         * replaces the state but keeps the position's original slot, so placement order follows
         * the first time a position was planned.
         */
        final Map<BlockPos, BlockState> blocks = new java.util.LinkedHashMap<>();
        /**
         * Positions that receive loot after the last block is placed. They are filled only then,
         * so the chest blocks already exist when the loot is rolled.
         */
        final List<BlockPos> chests = new ArrayList<>();
        final RandomSource random;
        /**
         * Null until design() has filled blocks. The tick handler uses that null to know the job
         * still needs designing. After that, it walks the map across as many ticks as needed.
         */
        Iterator<Map.Entry<BlockPos, BlockState>> cursor;

        Job(ServerLevel level, long key, BlockPos centre) {
            this.level = level;
            this.key = key;
            this.centre = centre;
            // Built from the cell key combined with the salt value, and shared by design and chest
            // loot. Every random draw in design() consumes from this one sequence, so reordering
            // or adding design steps changes everything drawn after them.
            this.random = RandomSource.m_216335_(key ^ 0x4c414220L);
        }

        /**
         * All design helpers write through here, and a later write to the same position wins. That
         * is how corridors cut through the hall wall and the hall floor replaces the foundation
         * top.
         */
        void set(int x, int y, int z, BlockState state) {
            blocks.put(new BlockPos(x, y, z), state);
        }
    }

    // ---- Worker ----

    private static final Deque<Job> PENDING = new ArrayDeque<>();
    /**
     * Cells that have a job in PENDING. The scan skips them so a site is never queued twice.
     * finish() removes the key whether the build succeeded or failed.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /**
     * Cells needing no further work this session: either no site was rolled, or the site is built.
     * This set is memory only and is rebuilt from the saved data after a restart.
     */
    private static final Set<Long> VERIFIED = new HashSet<>();

    /** Memoised site roll per cell: a pure function of seed and cell. */
    private static final Map<Long, BlockPos> SITES = new HashMap<>();
    /**
     * Sentinel stored in SITES for a cell with no site, so a cached "no" is distinct from a
     * missing entry. It is compared by identity, and its y of Integer.MIN_VALUE never matches a
     * real ground point.
     */
    private static final BlockPos NONE = new BlockPos(0, Integer.MIN_VALUE, 0);

    /**
     * Packs cx into the low 32 bits and cz into the high 32 bits, masking both so negative values
     * don't smear sign bits across. Example: cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
     */
    private static long key(long cx, long cz) {
        return (cx & 0xffffffffL) | ((cz & 0xffffffffL) << 32);
    }

    /**
     * Mixes the two cell coordinates and the salt into one well-spread 64-bit value. Every bit of
     * the result is then used by computeSite for the one-in-three roll and the two offsets.
     */
    private static long hash(long a, long b, long salt) {
        long h = a * -7046029254386353131L ^ b * -4417276706812531889L ^ salt * 1609587929392839161L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return h;
    }

    /** Worldgen surface height from the chunk generator, without loading chunks. */
    private static int ground(ServerLevel level, int x, int z) {
        return level.m_7726_().m_8481_().m_214096_(
                x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
    }

    /** The site's ground centre for a cell, or null when no laboratory generates there. */
    @Nullable
    public static BlockPos siteOf(ServerLevel level, long cx, long cz) {
        // Memoised per cell because computeSite samples the chunk generator 49 × 26 times. Both
        // the scan and findNearest call it repeatedly for the same cells.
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
        // Salting with the level seed makes the roll differ between worlds while staying
        // repeatable within one world.
        long h = hash(cx, cz, SALT + level.m_7328_());
        // floorMod keeps negative hashes in 0..2, so exactly the hashes congruent to 0 qualify.
        if (Math.floorMod(h, ONE_IN) != 0) {
            return null;
        }
        // Pseudo-random offset inside the cell (margin for the laboratory's footprint)...
        int x0 = (int) (cx * CELL) + 260 + Math.floorMod(h >>> 8, CELL - 520);
        int z0 = (int) (cz * CELL) + 260 + Math.floorMod(h >>> 24, CELL - 520);
        // Uses raw block coordinates, so sites within 1500 blocks of the origin are rejected. The
        // scan separately ignores players within 1280.
        if (Math.hypot(x0, z0) < MIN_DISTANCE) {
            return null;
        }
        // ...then the most level spot a 7x7 scan can find around it.
        int y = level.m_141937_() + 10;
        BlockPos best = null;
        int bestScore = 0;
        // Candidates form a 7 × 7 grid with 20-block spacing, covering ±60 blocks around (x0, z0).
        for (int i = -3; i <= 3; i++) {
            for (int j = -3; j <= 3; j++) {
                int x = x0 + i * 20;
                int z = z0 + j * 20;
                int centre = ground(level, x, z);
                if (centre <= y) {
                    continue;
                }
                int score = 0;
                // Each candidate scores a 5 × 5 sample grid with 14-block spacing (±28 blocks). A
                // sample counts when it is solid ground within 10 blocks of the candidate's
                // height, so the best possible score is 25.
                for (int a = -2; a <= 2; a++) {
                    for (int b = -2; b <= 2; b++) {
                        int g = ground(level, x + a * 14, z + b * 14);
                        if (g > y && Math.abs(g - centre) <= 10) {
                            score++;
                        }
                    }
                }
                // A strict comparison keeps the first candidate found on a tie, scanning from the
                // west-north corner.
                if (score > bestScore) {
                    bestScore = score;
                    best = new BlockPos(x, centre, z);
                }
            }
        }
        // Mostly level, and away from any nearby town.
        if (bestScore < 15 || best == null) {
            return null;
        }
        // The town grid is 1024 blocks, so the site's town cell and its eight neighbours are
        // checked. Any town whose horizontal distance to the site is under 110 blocks vetoes the
        // site.
        long tx = Math.floorDiv(best.m_123341_(), 1024);
        long tz = Math.floorDiv(best.m_123343_(), 1024);
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                BlockPos town = DeadEndTownGeneration.siteOf(level, tx + dx, tz + dz);
                if (town != null
                        && town.m_123331_(best.m_175288_(town.m_123342_())) < 110.0 * 110.0) {
                    return null;
                }
            }
        }
        return best;
    }

    private static void scan(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            // Players near the origin can never be near a site, because sites are at least 1500
            // blocks out, so they are skipped cheaply.
            if (Math.hypot(player.m_20185_(), player.m_20189_()) < 1280.0) {
                continue;
            }
            long bx = Math.floorDiv(player.m_146903_(), CELL);
            long bz = Math.floorDiv(player.m_146907_(), CELL);
            // Only the player's cell and its eight neighbours are checked. A site's cell is at
            // least 260 blocks deep on every side, so a site within 220 blocks of a player lies in
            // one of these cells.
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    long cx = bx + dx;
                    long cz = bz + dz;
                    long k = key(cx, cz);
                    if (VERIFIED.contains(k) || QUEUED.contains(k)) {
                        continue;
                    }
                    BlockPos site = siteOf(level, cx, cz);
                    if (site == null) {
                        VERIFIED.add(k);
                        continue;
                    }
                    // Only build once a player is within 220 blocks of the site.
                    if (site.m_123331_(player.m_20183_().m_175288_(site.m_123342_())) > SCAN_RANGE * SCAN_RANGE) {
                        continue;
                    }
                    // The built set survives restarts, so a site already finished in an earlier
                    // session is marked verified instead of being rebuilt.
                    if (Data.get(level).built.contains(k)) {
                        VERIFIED.add(k);
                        continue;
                    }
                    QUEUED.add(k);
                    PENDING.addLast(new Job(level, k, site));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks fire twice per server tick; acting only at END means the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // The scan is cheap after the first roll thanks to SITES, but it still runs only every 40
        // ticks and only while the End has players.
        if (server.m_129921_() % 40 == 0) {
            ServerLevel end = server.m_129880_(Level.f_46430_);
            if (end != null && !end.m_6907_().isEmpty()) {
                scan(end);
            }
        }
        // Only the head job advances each tick, so laboratories are built one at a time in the
        // order they were queued.
        Job job = PENDING.peek();
        if (job == null) {
            return;
        }
        try {
            // The design runs lazily on the job's first tick, so queuing a job in the scan costs
            // nothing beyond the site roll.
            if (job.cursor == null) {
                design(job);
                job.cursor = job.blocks.entrySet().iterator();
            }
            long start = System.nanoTime();
            int placed = 0;
            // At most 5000 blocks are placed per tick. Example: if the 6 ms budget is exceeded
            // when placed reaches 768, the loop stops there and the cursor resumes at entry 769
            // next tick.
            while (job.cursor.hasNext() && placed < BLOCKS_PER_TICK) {
                Map.Entry<BlockPos, BlockState> e = job.cursor.next();
                job.level.m_7731_(e.getKey(), e.getValue(), 2);
                placed++;
                if (placed % 256 == 0 && System.nanoTime() - start > TICK_BUDGET_NANOS) {
                    break;
                }
            }
            // Unfinished jobs stay at the head of PENDING and continue on the next tick.
            if (job.cursor.hasNext()) {
                return;
            }
            // Loot is rolled only after every block is placed, so each chest position already
            // holds a chest.
            for (BlockPos chest : job.chests) {
                RandomizableContainerBlockEntity.m_222766_(job.level, job.random, chest, LOOT);
            }
            Data data = Data.get(job.level);
            // The site is recorded as built only here, once placement is complete. A server
            // stopping mid-build leaves it unmarked, and it is designed and placed again from the
            // start.
            data.markBuilt(job.key, console(job));
            VERIFIED.add(job.key);
            // The job is always at the head of PENDING here, because only the head is ever
            // processed.
            finish(job);
        } catch (Exception e) {
            LOGGER.error("[AbandonedLaboratory] failed at {}", job.centre, e);
            // Drop the job; the site is not marked built, so a later scan may queue it again.
            finish(job);
        }
    }

    private static void finish(Job job) {
        // Removes the head of the queue, which is always the job being processed.
        PENDING.poll();
        QUEUED.remove(job.key);
    }

    /** Floor level directly above the site's centre. */
    private static BlockPos floorCentre(Job job) {
        return new BlockPos(job.centre.m_123341_(),
                job.centre.m_123342_() + 1, job.centre.m_123343_());
    }

    private static BlockPos console(Job job) {
        // Must yield the same position design() uses for the console block. The saved console key
        // and the right-click lookup depend on the two agreeing.
        return floorCentre(job).m_122013_(CONSOLE_OFFSET);
    }

    /** Saves keep their terrain; only the in-memory bookkeeping resets. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // SITES is keyed only by cell, not by seed, so it must be emptied before another world
        // with a different seed is loaded.
        PENDING.clear();
        QUEUED.clear();
        VERIFIED.clear();
        SITES.clear();
    }

    // ---- Activation ----

    /** The five rune items a repeat waking costs. */
    private static final List<java.util.function.Supplier<? extends Item>> RUNES = List.of(
            ModItems.EARTH_RUNE, ModItems.WATER_RUNE, ModItems.FIRE_RUNE,
            ModItems.LIGHTNING_RUNE, ModItems.SOUL_RUNE);

    /**
     * Takes one of each rune, and nothing unless the player holds all five. Creative players
     * aren't charged.
     */
    private static boolean payRunes(Player player) {
        // Creative players return true before any inventory is inspected.
        if (player.m_150110_().f_35937_) {
            return true;
        }
        Inventory inv = player.m_150109_();
        // Checks all five runes before removing any, so a player missing one is never partly
        // charged.
        for (java.util.function.Supplier<? extends Item> rune : RUNES) {
            if (!inv.m_36063_(new ItemStack(rune.get()))) {
                return false;
            }
        }
        for (java.util.function.Supplier<? extends Item> rune : RUNES) {
            Item item = rune.get();
            // Removes exactly one matching item per rune type.
            inv.m_36022_(s -> s.m_150930_(item), 1, player.f_36095_.m_39730_());
        }
        return true;
    }

    /**
     * Right-clicking a laboratory console in the End wakes the Amalgamation at the hall centre.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only the server-side End counts, so client events and consoles in other dimensions fall
        // through to normal handling.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46430_) {
            return;
        }
        BlockPos pos = event.getPos();
        // A position counts only if it both holds the console block and is registered in the saved
        // data, so the same block placed anywhere else is ignored.
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50729_)
                || !Data.get(level).consoles.containsKey(pos.m_121878_())) {
            return;
        }
        // Our console in our dome, whatever the face we hit.
        event.setCanceled(true);
        // Both hands' events are cancelled, so the block's own interaction never runs. Only the
        // main hand goes on to wake the boss, which keeps one click from triggering twice.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Player player = event.getEntity();
        // Reverses the console offset, giving the hall centre on the floor level.
        BlockPos centre = pos.m_122020_(CONSOLE_OFFSET);
        // Any living Amalgamation within 64 blocks of the centre on each axis blocks a second
        // waking.
        if (!level.m_6443_(AmalgamationEntity.class,
                new AABB(centre).m_82400_(64.0), e -> e.m_6084_()).isEmpty()) {
            return; // already awake
        }
        Data data = Data.get(level);
        // The entry is known to exist from the earlier containsKey check. False means this console
        // has never woken its boss.
        boolean firstTime = !data.consoles.get(pos.m_121878_());
        // The first waking is free; later ones cost all five runes or a wand's resummon charge.
        if (!firstTime && !payRunes(player)
                && !TransmutationWandItem.tryPayResummon(player, event.getHand())) {
            player.m_5661_(Component.m_237115_("message.goldswands.amalgamation_console")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            // The failure feedback goes to the player, and the method returns before anything is
            // spawned or recorded.
            level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0f, 1.2f);
            return;
        }
        AmalgamationEntity boss = ModEntities.AMALGAMATION.get().m_20615_(level);
        // If the entity can't be created, the console stays unwoken and the player has paid
        // nothing beyond the runes or charge already taken above.
        if (boss == null) {
            return;
        }
        // The console is marked woken before the spawn, so any later waking at this console costs
        // runes or a charge.
        data.consoles.put(pos.m_121878_(), true);
        data.m_77762_();
        // The boss is placed on the centre block's middle, two blocks above floor level.
        boss.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_() + 2, centre.m_123343_() + 0.5, 180.0f, 0.0f);
        // The home is the hall centre, the same point the entity spawns over.
        boss.setHome(centre);
        boss.m_6518_(level, level.m_6436_(centre), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(boss);
        level.m_5594_(null, centre, SoundEvents.f_12563_, SoundSource.HOSTILE, 4.0f, 0.6f);
        level.m_5594_(null, centre, SoundEvents.f_11983_, SoundSource.HOSTILE, 4.0f, 0.5f);
    }

    // ---- Design ----

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private static final BlockState END_STONE = Blocks.f_50259_.m_49966_();

    private static final BlockState BRICKS = Blocks.f_50443_.m_49966_();

    private static final BlockState QUARTZ = Blocks.f_50472_.m_49966_();

    private static final BlockState IRON = Blocks.f_50075_.m_49966_();

    private static final BlockState TILE = Blocks.f_152559_.m_49966_();

    private static final BlockState CRACKED_TILE = Blocks.f_152595_.m_49966_();

    private static final BlockState POLISHED = Blocks.f_152555_.m_49966_();

    private static final BlockState OBSIDIAN = Blocks.f_50080_.m_49966_();

    private static final BlockState CRYING = Blocks.f_50723_.m_49966_();

    private static final BlockState TINTED = Blocks.f_152498_.m_49966_();

    private static final BlockState PANE = Blocks.f_50365_.m_49966_();

    private static final BlockState LAMP = Blocks.f_50261_.m_49966_();

    private static final BlockState SEA_LANTERN = Blocks.f_50386_.m_49966_();

    private static final BlockState BONE = Blocks.f_50453_.m_49966_();

    private static final BlockState COBWEB = Blocks.f_50033_.m_49966_();

    private static BlockState wallBlock(RandomSource r) {
        // 1 in 10 gives bricks, 1 in 10 gives the other wall block, and the remaining 8 in 10 give
        // quartz.
        int roll = r.m_188503_(10);
        return roll == 0 ? BRICKS : roll == 1 ? Blocks.f_50714_.m_49966_() : QUARTZ;
    }

    /**
     * Lays out the whole laboratory into the job's block map: foundation, domed hall, vats,
     * console north of the centre, wings east, west and north, and the entrance to the south.
     */
    private static void design(Job job) {
        // Every helper below receives this same source, so the order of the design steps fixes
        // which random values each step sees.
        RandomSource r = job.random;
        int cx = job.centre.m_123341_();
        int cz = job.centre.m_123343_();
        // The floor level is one above the rolled ground height. Floors are laid at y - 1 and
        // walls start at y.
        int y = job.centre.m_123342_() + 1;

        // Foundation: an end-stone cone under the site, topped mostly with bricks.
        for (int dx = -FOUNDATION_RADIUS; dx <= FOUNDATION_RADIUS; dx++) {
            for (int dz = -FOUNDATION_RADIUS; dz <= FOUNDATION_RADIUS; dz++) {
                double d = Math.hypot(dx, dz);
                if (d > FOUNDATION_RADIUS) {
                    continue;
                }
                // The cone depth shrinks outward. At the centre it is 3 + (int)(38 × 0.55) = 23
                // layers, and at the rim it is 3.
                int depth = 3 + (int) ((FOUNDATION_RADIUS - d) * 0.55);
                for (int h = 2; h <= depth; h++) {
                    int by = y - h;
                    // Layers within one block of the world bottom are skipped, so the cone is cut
                    // off rather than reaching past the floor of the world.
                    if (by > job.level.m_141937_() + 1) {
                        job.set(cx + dx, by, cz + dz, END_STONE);
                    }
                }
                // The top layer under the floor is mostly bricks with 1 in 5 end stone. Within the
                // hall radius the hall floor replaces it.
                job.set(cx + dx, y - 1, cz + dz, r.m_188503_(5) == 0 ? END_STONE : BRICKS);
            }
        }

        // Hall: floor, wall ring and a broken dome.
        for (int dx = -CHAMBER_RADIUS; dx <= CHAMBER_RADIUS; dx++) {
            for (int dz = -CHAMBER_RADIUS; dz <= CHAMBER_RADIUS; dz++) {
                double d = Math.hypot(dx, dz);
                // 0.9 of slack on the radius includes the wall ring at d ≥ 21.9 without gaps
                // between cells.
                if (d > CHAMBER_RADIUS + 0.9) {
                    continue;
                }
                int x = cx + dx;
                int z = cz + dz;
                // Obsidian layer under the hall floor.
                job.set(x, y - 2, z, OBSIDIAN);
                BlockState floor;
                // Floor bands: solid obsidian inside 4.5, a crying ring from 5.5 to 6.5, and
                // polished rings where (int)d is a multiple of 5, which also catches 4.5 ≤ d <
                // 5.5. Everything else is tile, cracked 1 in 6.
                if (d < 4.5) {
                    floor = OBSIDIAN;
                } else if (d >= 5.5 && d < 6.5) {
                    floor = CRYING;
                } else if ((int) d % 5 == 0) {
                    floor = POLISHED;
                } else {
                    floor = r.m_188503_(6) == 0 ? CRACKED_TILE : TILE;
                }
                job.set(x, y - 1, z, floor);

                // Only the outer one-block ring is wall. Every inner column is cleared to air from
                // the floor up to y + 13, removing terrain inside the hall.
                boolean wall = d >= 21.9;
                // The column's compass angle is taken modulo 30°. Values 0–1 form the iron ribs
                // every 30°, 2 is plain wall, and 3–29 get windows.
                int rib = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx))), 30);
                for (int h = 0; h <= WALL_HEIGHT; h++) {
                    if (!wall) {
                        job.set(x, y + h, z, AIR);
                    } else {
                        BlockState s = rib <= 1 ? IRON : wallBlock(r);
                        // Windows between the iron ribs.
                        if (rib > 2 && h >= 5 && h <= 8) {
                            s = r.m_188503_(3) == 0 ? AIR : PANE;
                        }
                        // Crumbled wall tops.
                        if (h > WALL_HEIGHT - 4 && r.m_188503_(7) == 0) {
                            s = AIR;
                        }
                        job.set(x, y + h, z, s);
                    }
                }
                // The dome: a flattened cap over the hall, hollow inside.
                double domeHeight = Math.sqrt(Math.max(0.0, 529.0 - d * d)) * 0.42;
                int top = y + WALL_HEIGHT + (int) domeHeight;
                for (int by = y + WALL_HEIGHT + 1; by < top; by++) {
                    job.set(x, by, z, AIR);
                }
                // Dome shell, more broken toward the middle, with an iron grid every six blocks.
                double gone = d < 7 ? 0.75 : d < 14 ? 0.35 : 0.12;
                if (r.m_188500_() >= gone) {
                    // Iron lies along every line where dx or dz, measured from the centre, is a
                    // multiple of 6. The rest is quartz, tinted 1 in 5.
                    job.set(x, top, z, Math.floorMod(dx, 6) != 0 && Math.floorMod(dz, 6) != 0
                            ? (r.m_188503_(5) == 0 ? TINTED : QUARTZ) : IRON);
                }
            }
        }

        // A ring of tinted-glass columns on iron bases around the centre.
        for (int a = 0; a < 16; a++) {
            // 16 angles 22.5° apart at radius 3. Rounding can map two angles to one block, in
            // which case the later column wins.
            double angle = a * Math.PI / 8.0;
            int x = cx + (int) Math.round(Math.cos(angle) * 3.0);
            int z = cz + (int) Math.round(Math.sin(angle) * 3.0);
            int height = 1 + r.m_188503_(4);
            for (int h = 0; h < height; h++) {
                job.set(x, y + h, z, h == 0 ? IRON : TINTED);
            }
        }

        // The apparatus: five vats in a ring, each filled from its own pair of blocks.
        BlockState[][] vats = {
                {Blocks.f_152544_.m_49966_(), Blocks.f_152549_.m_49966_()},
                {Blocks.f_50568_.m_49966_(), Blocks.f_50354_.m_49966_()},
                {Blocks.f_50450_.m_49966_(), Blocks.f_50730_.m_49966_()},
                {Blocks.f_152571_.m_49966_(), Blocks.f_152587_.m_49966_()},
                {Blocks.f_50135_.m_49966_(), Blocks.f_50136_.m_49966_()},
        };
        for (int i = 0; i < vats.length; i++) {
            // The five vats sit 72° apart at radius 16, starting half a step past due north.
            // Example: i = 0 gives -90° + 36° = -54°, and i = 2 lands at 90°, directly south.
            double a = -Math.PI / 2.0 + (i + 0.5) * (Math.PI * 2.0 / vats.length);
            vat(job, cx + (int) Math.round(Math.cos(a) * (CHAMBER_RADIUS - 6)), y,
                    cz + (int) Math.round(Math.sin(a) * (CHAMBER_RADIUS - 6)), vats[i], r);
        }

        // Bone pillars in a ring inside the vats.
        for (int i = 0; i < 10; i++) {
            // Ten pillars sit 36° apart at radius 11, rotated about 11.5° by the 0.2 radian
            // offset.
            double a = i * Math.PI / 5.0 + 0.2;
            int x = cx + (int) Math.round(Math.cos(a) * (CHAMBER_RADIUS - 11));
            int z = cz + (int) Math.round(Math.sin(a) * (CHAMBER_RADIUS - 11));
            // Example: i = 7 gives about 263.5°, which rounds to (cx - 1, cz - 11). That is beside
            // the console, so the pillar is skipped.
            if (Math.abs(x - cx) <= 2 && z < cz) {
                continue; // keep the console avenue clear
            }
            int height = 2 + r.m_188503_(3);
            for (int h = 0; h < height; h++) {
                job.set(x, y + h, z, BONE);
            }
        }

        // Wall lights: sea lanterns and lamps along the inside of the wall.
        for (int i = 0; i < 12; i++) {
            // The lights sit at radius 21, just inside the wall, at height 9 above the window
            // band. Every third one, i = 0, 3, 6 and 9, is a sea lantern.
            double a = i * Math.PI / 6.0 + 0.26;
            int x = cx + (int) Math.round(Math.cos(a) * (CHAMBER_RADIUS - 1));
            int z = cz + (int) Math.round(Math.sin(a) * (CHAMBER_RADIUS - 1));
            job.set(x, y + 9, z, i % 3 == 0 ? SEA_LANTERN : LAMP);
        }

        // Cobwebs high up in the hall.
        for (int i = 0; i < 40; i++) {
            double a = r.m_188500_() * Math.PI * 2.0;
            // Webs fall 8 to 21 blocks out, at heights y + 8 to y + 12. The (int) casts truncate
            // toward zero, pulling each web slightly toward the centre lines.
            double d = 8.0 + r.m_188500_() * (CHAMBER_RADIUS - 9);
            job.set(cx + (int) (Math.cos(a) * d), y + 8 + r.m_188503_(5),
                    cz + (int) (Math.sin(a) * d), COBWEB);
        }

        // The console: north of the hall centre, where the boss is spawned.
        BlockPos console = floorCentre(job).m_122013_(CONSOLE_OFFSET);
        // A 5 × 5 polished pad replaces the floor under the console area.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                job.set(console.m_123341_() + dx, y - 1, console.m_123343_() + dz, POLISHED);
            }
        }
        job.set(console.m_123341_(), y, console.m_123343_(), Blocks.f_50729_.m_49966_());
        job.set(console.m_123341_() - 1, y, console.m_123343_(), IRON);
        job.set(console.m_123341_() + 1, y, console.m_123343_(), IRON);

        // Three wings (east with three chests, west and north with two) and the south entrance.
        wing(job, Direction.EAST, y, 3, r);
        wing(job, Direction.WEST, y, 2, r);
        wing(job, Direction.NORTH, y, 2, r);
        entrance(job, y, r);
    }

    /** Vat: 3x3 base of mixed contents, iron corner posts, broken glass sides and a partial lid. */
    private static void vat(Job job, int x, int y, int z, BlockState[] contents, RandomSource r) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // On the 3 × 3 base, corners get iron posts and the other cells get a random block
                // from the vat's own pair.
                boolean edge = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                boolean corner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                job.set(x + dx, y, z + dz, corner ? IRON : contents[r.m_188503_(contents.length)]);
                for (int h = 1; h <= 4; h++) {
                    if (corner) {
                        job.set(x + dx, y + h, z + dz, IRON); // legs
                    } else if (edge) {
                        // Glass sides of random height, with gaps.
                        job.set(x + dx, y + h, z + dz, h > 1 + r.m_188503_(3) || r.m_188503_(3) == 0
                                ? AIR : TINTED);
                    }
                }
                // Lid: iron over the corners, about half of the rest missing.
                job.set(x + dx, y + 5, z + dz, corner || r.m_188499_() ? IRON : AIR);
            }
        }
    }

    /** Wing-local placement: `right` blocks right of the axis, `forward` blocks out from the hall centre. */
    private static int wx(Job job, Direction d, int right, int forward) {
        // Rotates wing-local (right, forward) into world x using the direction's two components,
        // so one layout serves every direction. The entrance uses SOUTH, where right points west.
        return job.centre.m_123341_() + d.m_122429_() * forward - d.m_122431_() * right;
    }

    private static int wz(Job job, Direction d, int right, int forward) {
        // The matching z mapping. Together with wx, it means forward always moves away from the
        // hall centre.
        return job.centre.m_123343_() + d.m_122431_() * forward + d.m_122429_() * right;
    }

    /** Corridor between wing-local bounds: tiled floor, side walls and a roof. */
    private static void corridor(Job job, Direction d, int y, int from, int to, int halfWidth, RandomSource r) {
        for (int f = from; f <= to; f++) {
            // Side walls stand at ±(halfWidth + 1) with a roof at height 4, and the interior is
            // cleared. Example: halfWidth 1 gives a 3-wide passage with walls at ±2.
            for (int s = -halfWidth - 1; s <= halfWidth + 1; s++) {
                int x = wx(job, d, s, f);
                int z = wz(job, d, s, f);
                boolean side = Math.abs(s) == halfWidth + 1;
                job.set(x, y - 1, z, r.m_188503_(6) == 0 ? CRACKED_TILE : TILE);
                for (int h = 0; h <= 4; h++) {
                    job.set(x, y + h, z, side || h == 4 ? wallBlock(r) : AIR);
                }
            }
        }
    }

    /**
     * Side wing in direction {@code d}: a short corridor from the hall wall into a walled room
     * with props and loot chests.
     */
    private static void wing(Job job, Direction d, int y, int chests, RandomSource r) {
        // The corridor runs from forward 20 to 25, through the hall wall at about 22, to the
        // room's near wall at 25.
        corridor(job, d, y, 20, 25, 1, r);
        int near = 25;
        int far = near + 10;
        int half = 5;
        int height = 5;
        for (int f = near; f <= far; f++) {
            for (int s = -half; s <= half; s++) {
                int x = wx(job, d, s, f);
                int z = wz(job, d, s, f);
                // The room spans forward 25 to 35 and sides ±5, with the outer ring walled. Its
                // roof at height 5 loses 1 in 8 blocks.
                boolean wall = f == near || f == far || Math.abs(s) == half;
                job.set(x, y - 1, z, r.m_188503_(5) == 0 ? CRACKED_TILE : TILE);
                for (int h = 0; h <= height; h++) {
                    BlockState st = wall || h == height ? wallBlock(r) : AIR;
                    if (h == height && r.m_188503_(8) == 0) {
                        st = AIR;
                    }
                    job.set(x, y + h, z, st);
                }
            }
        }
        // Doorway from the corridor, and a hanging lantern in the middle of the room.
        for (int s = -1; s <= 1; s++) {
            for (int h = 0; h < 3; h++) {
                job.set(wx(job, d, s, near), y + h, wz(job, d, s, near), AIR);
            }
        }
        job.set(wx(job, d, 0, near + 5), y + height - 1, wz(job, d, 0, near + 5),
                Blocks.f_50682_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, true));
        // Props along both side walls, chosen per wing.
        BlockState[] props = d == Direction.EAST
                ? new BlockState[]{Blocks.f_50618_.m_49966_(), Blocks.f_50183_.m_49966_(), Blocks.f_50405_.m_49966_()}
                : d == Direction.WEST
                ? new BlockState[]{Blocks.f_50078_.m_49966_(), Blocks.f_50255_.m_49966_(), Blocks.f_50624_.m_49966_(), Blocks.f_50256_.m_49966_()}
                : new BlockState[]{Blocks.f_50568_.m_49966_(), Blocks.f_50354_.m_49966_(), TINTED};
        // Props go in rows at forward 27, 29, 31 and 33, one block in from each side wall, with 3
        // in 4 of the slots filled.
        for (int f = near + 2; f <= far - 2; f += 2) {
            for (int s : new int[]{-half + 1, half - 1}) {
                if (r.m_188503_(4) != 0) {
                    job.set(wx(job, d, s, f), y, wz(job, d, s, f), props[r.m_188503_(props.length)]);
                }
            }
        }
        // Loot chests against the far wall, facing back toward the hall.
        Direction facing = d.m_122424_();
        for (int c = 0; c < chests; c++) {
            // Chests are spread across -2..2. Example: 3 chests give s = -2, 0, 2, and 2 chests
            // give s = -2, 2.
            int s = chests == 1 ? 0 : -2 + c * 4 / Math.max(1, chests - 1);
            BlockPos at = new BlockPos(wx(job, d, s, far - 1), y, wz(job, d, s, far - 1));
            // The chest is written straight into the map, which is the same as set(). Its position
            // is also recorded for loot.
            job.blocks.put(at, Blocks.f_50087_.m_49966_()
                    .m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, facing));
            job.chests.add(at);
        }
    }

    /** South entrance: a wide corridor from the hall wall with an open end. */
    private static void entrance(Job job, int y, RandomSource r) {
        Direction d = Direction.SOUTH; // "right" points west
        // A 5-wide passage with walls at ±3 runs from forward 20 to 31. The corridor has no end
        // wall, so the far end is open.
        corridor(job, d, y, 20, 31, 2, r);
        // Clears the last slice up to height 3 under the roof at height 4.
        for (int s = -2; s <= 2; s++) {
            for (int h = 0; h < 4; h++) {
                job.set(wx(job, d, s, 31), y + h, wz(job, d, s, 31), AIR);
            }
        }
        // Iron pillars flanking the opening.
        for (int s : new int[]{-3, 3}) {
            for (int h = 0; h <= 5; h++) {
                job.set(wx(job, d, s, 31), y + h, wz(job, d, s, 31), IRON);
            }
        }
    }

    // ---- /locate integration ----

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Matches on raw command text, lower-cased, so any locate structure command that mentions
        // the id is caught, whatever its casing or spacing after the prefix.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Sources below the locate command's permission level fall through to normal handling.
        if (!source.m_6761_(2)) {
            return;
        }
        // Cancelling stops normal command parsing, which would otherwise reject the id because it
        // is not registered.
        event.setCanceled(true);
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        // Returns null outside the End, which becomes the not-found reply.
        BlockPos nearest = findNearest(source.m_81372_(), origin);
        if (nearest == null) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", ID));
            return;
        }
        // The distance is horizontal, with the site taken at the origin's height, and truncated to
        // whole blocks.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest.m_175288_(origin.m_123342_())));
        // The coordinates are green, clicking them suggests a teleport command to the site, and
        // hovering shows a tooltip.
        Component posText = ComponentUtils.m_130748_(Component.m_237110_("chat.coordinates",
                nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()))
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("chat.coordinates.tooltip"))));
        source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success",
                ID, posText, distance), false);
    }

    /**
     * Searches expanding square rings of cells around the origin's cell, up to 20 rings, and
     * stops once the best hit is nearer than any cell in the rings still to come.
     */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        if (level.m_46472_() != Level.f_46430_) {
            return null;
        }
        long bx = Math.floorDiv(origin.m_123341_(), CELL);
        long bz = Math.floorDiv(origin.m_123343_(), CELL);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Ring n holds the cells whose larger axis offset from the origin's cell is n. Cells in
        // ring n lie at least (n - 1) × 1536 blocks away.
        for (int ring = 0; ring <= 20; ring++) {
            // Example: a best hit 2000 blocks away found in ring 1 doesn't stop ring 2, since 1536
            // < 2000. At ring 3 the bound is 3072 > 2000, so the search stops.
            if (best != null && ring > 1 && Math.sqrt(bestD) < (ring - 1) * CELL) {
                break;
            }
            for (long dx = -ring; dx <= ring; dx++) {
                for (long dz = -ring; dz <= ring; dz++) {
                    // Only the border cells of the square are visited, so each cell is rolled once
                    // across all rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    BlockPos site = siteOf(level, bx + dx, bz + dz);
                    if (site != null) {
                        // Squared horizontal distance, with the origin moved to the site's height.
                        double d = site.m_123331_(origin.m_175288_(site.m_123342_()));
                        if (d < bestD) {
                            bestD = d;
                            best = site;
                        }
                    }
                }
            }
        }
        // Null means no site lies within 20 rings, about 30,000 blocks, of the origin.
        return best;
    }

    /**
     * Saved record of built laboratories and their consoles. A site is only marked built once
     * all of its blocks have been placed.
     */
    public static final class Data extends SavedData {
        private static final String NAME = "goldswands_abandoned_laboratories";

        final Set<Long> built = new HashSet<>();

        /** Packed console position → whether its boss has been woken before. */
        final Map<Long, Boolean> consoles = new HashMap<>();

        static Data get(ServerLevel level) {
            // Loads the record from the level's data storage under NAME, or creates an empty one
            // if none is saved.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        void markBuilt(long key, BlockPos console) {
            // putIfAbsent keeps an existing woken flag if the same console is recorded again.
            built.add(key);
            consoles.putIfAbsent(console.m_121878_(), false);
            // Marks the record changed so the new entries are saved.
            m_77762_();
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            for (long l : tag.m_128467_("Built")) {
                d.built.add(l);
            }
            // Consoles and Woken are parallel arrays. A missing or short Woken array reads as
            // never woken.
            long[] positions = tag.m_128467_("Consoles");
            byte[] woken = tag.m_128463_("Woken");
            for (int i = 0; i < positions.length; i++) {
                d.consoles.put(positions[i], i < woken.length && woken[i] != 0);
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
            long[] positions = new long[consoles.size()];
            byte[] woken = new byte[positions.length];
            int i = 0;
            for (Map.Entry<Long, Boolean> e : consoles.entrySet()) {
                positions[i] = e.getKey();
                woken[i++] = (byte) (e.getValue() ? 1 : 0);
            }
            tag.m_128388_("Consoles", positions);
            tag.m_128382_("Woken", woken);
            return tag;
        }
    }
}
