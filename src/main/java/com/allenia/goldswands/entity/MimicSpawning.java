/*
 * Decides which loot containers and newly generated chunks get a mimic, then places those mimics
 * later rather than at the moment of the roll. Chunk loads and loot assignment roll the chances
 * and push Pending entries into a per-dimension FIFO kept in the shared static QUEUE. The server
 * tick drains each dimension's deque a few entries at a time. It routes container entries to
 * placeNear and lone entries to placeLone; both search for a free spot and hand off to spawn.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.block.HiveChestBlockEntity;
import com.allenia.goldswands.mixin.RandomizableContainerLootAccessor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spawns mimics: occasionally beside a loot container, occasionally as a lone mimic
 * somewhere in a newly generated chunk. Spawns are queued per dimension and placed a
 * few at a time on the server tick; entries whose chunk is no longer loaded are dropped.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MimicSpawning {

    /** Chance that a loot container gets a mimic. */
    private static final float MIMIC_CHANCE = 0.125F;
    /** One-in-N odds per new chunk of a lone mimic being queued. */
    private static final int LONE_ONE_IN = 400;
    /** Queue drain rate per dimension per tick. */
    private static final int PER_TICK = 4;

    private MimicSpawning() {}

    /**
     * One queued spawn. For lone entries, container only marks the chosen column, with y left at
     * 0, and loot is null, because lone loot is picked at placement from where the mimic lands.
     */
    private record Pending(BlockPos container, ResourceLocation loot, int kind, boolean lone) {}

    /**
     * Deques are created on first use and never removed. Once anything has been queued, the
     * isEmpty shortcut in onServerTick no longer returns early.
     */
    private static final Map<ResourceKey<Level>, Deque<Pending>> QUEUE = new HashMap<>();

    /** Dimensions mimics never spawn in. */
    private static final Set<String> EXCLUDED = Set.of(
            "goldswands:shop_world",
            "goldswands:raid_arena",
            "goldswands:void_deadzone");

    /**
     * Compares the dimension's location as a string, so entries in EXCLUDED must be written as
     * namespace:path.
     */
    private static boolean allowed(ServerLevel level) {
        return !EXCLUDED.contains(level.m_46472_().m_135782_().toString());
    }

    /** Rolls for mimics in a newly generated chunk, seeded from the chunk position and world seed. */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only chunks generated for the first time on a server level are rolled, so reloading a
        // chunk never rolls it again.
        if (event.isNewChunk() && event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk) {
            if (!allowed(level)) return;
            // The seed mixes the chunk position, the world seed and a fixed constant, so the same
            // world seed gives the same rolls for a given chunk.
            RandomSource rnd = RandomSource.m_216335_(
                    chunk.m_7697_().m_45588_() ^ level.m_7328_() ^ 0x6d696d6963L);
            for (BlockEntity be : chunk.m_62954_().values()) {
                if (be instanceof RandomizableContainerBlockEntity c) {
                    ResourceLocation loot = ((RandomizableContainerLootAccessor) c)
                            .goldswands$lootTable();
                    // Containers without a loot table are skipped before any roll and use no
                    // random values. Each other container has a 0.125 (1 in 8) chance.
                    if (loot != null && rnd.m_188501_() < MIMIC_CHANCE)
                        queue(level, be.m_58899_(), loot,
                                kindFor(level, be, rnd), false);
                }
            }
            // A 1 in 400 chance per new chunk, independent of how many containers it holds.
            if (rnd.m_188503_(LONE_ONE_IN) == 0) {
                // Picks a column in the chunk with x and z offsets from 0 to 15. The height is
                // chosen later by placeLone.
                BlockPos at = chunk.m_7697_().m_151384_(rnd.m_188503_(16), 0, rnd.m_188503_(16));
                // In Level.f_46430_ a lone mimic is always kind 3. Elsewhere 1 in 3 become a
                // barrel (1) and the rest a chest (0).
                int kind = level.m_46472_() == Level.f_46430_ ? 3
                        : rnd.m_188503_(3) == 0 ? 1 : 0;
                queue(level, at, null, kind, true);
            }
        }
    }

    /**
     * Rolls for a mimic once a container's loot table is known; the spawn itself is
     * queued and happens on a later tick.
     */
    public static void onLootAssigned(BlockEntity be, ResourceLocation loot) {
        // Uses the level's shared random rather than a chunk-seeded one, so these rolls are not
        // reproducible from the world seed.
        if (loot == null || !(be.m_58904_() instanceof ServerLevel level) || !allowed(level)) return;
        RandomSource rnd = level.m_213780_();
        if (rnd.m_188501_() < MIMIC_CHANCE)
            queue(level, be.m_58899_(), loot, kindFor(level, be, rnd), false);
    }

    /** 0 chest, 1 barrel, 2 hive, 3 shulker. */
    private static int kindFor(ServerLevel level, BlockEntity be, RandomSource rnd) {
        if (be instanceof BarrelBlockEntity) return 1;
        if (be instanceof HiveChestBlockEntity) return 2;
        if (be instanceof ShulkerBoxBlockEntity) return 3;
        // Because of short-circuiting, the extra 1 in 3 draw happens only for chests in
        // Level.f_46430_. Those chests become shulker mimics.
        if (be instanceof ChestBlockEntity && level.m_46472_() == Level.f_46430_ && rnd.m_188503_(3) == 0)
            return 3;
        return 0;
    }

    private static void queue(ServerLevel level, BlockPos pos, ResourceLocation loot,
                              int kind, boolean lone) {
        QUEUE.computeIfAbsent(level.m_46472_(), k -> new ArrayDeque<>())
                .add(new Pending(pos.m_7949_(), loot, kind, lone));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase keeps the drain to once per server tick.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
        for (Map.Entry<ResourceKey<Level>, Deque<Pending>> entry : QUEUE.entrySet()) {
            ServerLevel level = event.getServer().m_129880_(entry.getKey());
            Deque<Pending> q = entry.getValue();
            // If the server no longer has this dimension, its whole backlog is discarded.
            if (level == null) { q.clear(); continue; }
            // Entries skipped for an unloaded chunk still count toward PER_TICK. A dimension
            // handles at most 4 entries per tick, placed or dropped.
            for (int i = 0; i < PER_TICK && !q.isEmpty(); i++) {
                Pending p = q.poll();
                // A skipped entry has already been polled, so it is lost rather than retried.
                if (!level.m_46749_(p.container)) continue;
                if (p.lone) placeLone(level, p);
                else placeNear(level, p);
            }
        }
    }

    /** Places the mimic right beside the container, otherwise at a random free spot
     *  within a few blocks of it. */
    private static void placeNear(ServerLevel level, Pending p) {
        RandomSource rnd = level.m_213780_();
        // A mimic beside the container takes the container's facing.
        BlockState real = level.m_8055_(p.container);
        // Containers without the horizontal facing property give null here, which later falls back
        // to a random yaw.
        Direction realFacing = real.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? real.m_61143_(HorizontalDirectionalBlock.f_54117_) : null;
        BlockPos spot = null;
        Direction facing = realFacing;
        // Only on half of the calls are the four neighbours tried, in random order. On the other
        // half the search goes straight to the scattered spots.
        if (rnd.m_188499_()) {
            for (Direction d : Direction.Plane.HORIZONTAL.m_235694_(rnd)) {
                BlockPos c = p.container.m_121945_(d);
                if (free(level, c)) { spot = c; break; }
            }
        }
        if (spot == null) {
            for (int tries = 0; tries < 24 && spot == null; tries++) {
                // Offsets span -6 to 6 on x and z and -2 to 2 on y around the container.
                BlockPos c = p.container.m_7918_(rnd.m_188503_(13) - 6, rnd.m_188503_(5) - 2, rnd.m_188503_(13) - 6);
                // Scattered spots also need air above, so the mimic gets two blocks of headroom.
                // Neighbour spots only check the block itself.
                if (free(level, c) && level.m_8055_(c.m_7494_()).m_60795_()) spot = c;
            }
            // Clearing facing here also covers the case where the neighbour search was skipped, so
            // only a neighbour spot keeps the container's facing.
            facing = null;
        }
        if (spot == null) return;
        // Without a facing, yaw is one of 0, 90, 180 or 270.
        spawn(level, spot, p.kind, p.loot,
                facing != null ? facing.m_122435_() : rnd.m_188503_(4) * 90F);
    }

    /** Lone mimic: a random free spot low in the column (always in the Nether), otherwise
     *  on the surface outside the Nether. */
    private static void placeLone(ServerLevel level, Pending p) {
        RandomSource rnd = level.m_213780_();
        int x = p.container.m_123341_(), z = p.container.m_123343_();
        BlockPos spot = null;
        // Level.f_46429_ always uses the deep search; other dimensions use it on half the
        // placements.
        if (level.m_46472_() == Level.f_46429_ || rnd.m_188499_()) {
            int top = level.m_46472_() == Level.f_46429_ ? 120
                    : level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 6;
            for (int tries = 0; tries < 40 && spot == null; tries++) {
                // With a floor of -64 and top 70, the bound is 70+64-8 = 126, so y falls from -56
                // to 69. Math.max keeps the bound at least 1 when top is low, which pins y to
                // floor+8.
                int y = level.m_141937_() + 8 + rnd.m_188503_(Math.max(1, top - level.m_141937_() - 8));
                BlockPos c = new BlockPos(x, y, z);
                if (free(level, c) && level.m_8055_(c.m_7494_()).m_60795_()) spot = c;
            }
        }
        // In Level.f_46429_ there is no surface fallback, so 40 failed tries mean no spawn.
        if (spot == null && level.m_46472_() != Level.f_46429_) {
            // surface of the column
            BlockPos c = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            // The surface spot must sit above floor+1 and pass free, but unlike the deep search it
            // does not need air above.
            if (c.m_123342_() > level.m_141937_() + 1 && free(level, c)) spot = c;
        }
        if (spot == null) return;
        spawn(level, spot, p.kind, loneLoot(level, spot), rnd.m_188503_(4) * 90F);
    }

    /** Loot for a lone mimic: mineshaft loot deep in the overworld, the ruined portal
     *  table in the sky realm, otherwise the mimic's fallback. */
    private static ResourceLocation loneLoot(ServerLevel level, BlockPos at) {
        // With a sea level of 63, this covers y below 55 in the overworld.
        if (level.m_46472_() == Level.f_46428_ && at.m_123342_() < level.m_5736_() - 8)
            return new ResourceLocation("minecraft", "chests/abandoned_mineshaft");
        if ("goldswands:sky_realm".equals(level.m_46472_().m_135782_().toString()))
            return new ResourceLocation("goldswands", "chests/ruined_aether_portal");
        return MimicEntity.fallbackLoot(level);
    }

    /** Air block without fluid, with a sturdy floor under it and no mimic on it. */
    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState at = level.m_8055_(pos);
        // The mimic check uses a one-block box, so only a mimic overlapping this exact block rules
        // it out.
        return at.m_60795_()
                && level.m_6425_(pos).m_76178_()
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_45976_(MimicEntity.class, new AABB(pos)).isEmpty();
    }

    private static void spawn(ServerLevel level, BlockPos pos, int kind,
                              ResourceLocation loot, float yaw) {
        // If creation yields null, nothing spawns and the queue entry is already used up.
        MimicEntity mimic = ModEntities.MIMIC.get().m_20615_(level);
        if (mimic == null) return;
        // Centers the mimic on the block with its feet at the block's y and no pitch. Setup runs
        // before finalizeSpawn so the kind, loot and yaw are already set when it runs.
        mimic.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0);
        mimic.setup(kind, loot, yaw);
        // Finalizes as a STRUCTURE spawn with the local difficulty at pos and no group data or
        // tag.
        mimic.m_6518_(level, level.m_6436_(pos),
                MobSpawnType.STRUCTURE, null, null);
        mimic.setup(kind, loot, yaw);             // applied again after finalizeSpawn
        level.m_7967_(mimic);
    }
}
