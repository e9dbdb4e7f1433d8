/*
 * Forge event handlers that deny natural MONSTER-category spawns inside the Dracosian Forest biome
 * unless enough stonebirds or Dracosian boars are near the spawn position. onPositionCheck filters
 * by spawn type, mob category, level type and biome before it calls cachedHostileSpawnAllowed.
 * That method reuses a stored result per dimension and chunk for CACHE_TICKS of game time before
 * counting again. The static cache is shared by all levels and is emptied when the server stops.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.worldgen.ModBiomes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In the Dracosian Forest, natural hostile mob spawning is gated by how much
 * fauna (stonebirds, boars) is close to the spawn point. Without enough of
 * them nearby, hostile spawns are denied. Does nothing outside this biome.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosianForestSpawnPriorityEvents {
    private DracosianForestSpawnPriorityEvents() {}

    /** How many animals must be nearby before hostile spawns are allowed. */
    private static final int FAUNA_THRESHOLD = 6;
    /** Radius (blocks) around the candidate spawn position to count nearby fauna. */
    private static final double NEARBY_RADIUS = 128.0;
    /** How long (ticks) each chunk's allow/block decision is cached before recounting (100 ticks = 5s). */
    private static final int CACHE_TICKS = 100;

    public static int faunaThreshold() {
        return FAUNA_THRESHOLD;
    }

    /** Counts stonebirds and boars near the given position. */
    public static int nearbyFaunaCount(ServerLevel level, BlockPos center) {
        // Unlike hostileSpawnAllowed, this collects every match into a list and returns its full
        // size, with no cap.
        AABB box = new AABB(center).m_82400_(NEARBY_RADIUS);
        return level.m_6443_(LivingEntity.class, box,
                e -> e instanceof StonebirdEntity || e instanceof DracosianBoarEntity).size();
    }

    /** True if this position currently clears the fauna threshold. */
    public static boolean hostileSpawnAllowed(ServerLevel level, BlockPos center) {
        List<LivingEntity> results = new ArrayList<>(FAUNA_THRESHOLD);
        // FAUNA_THRESHOLD is used both as the list capacity and as the last argument to m_260826_.
        // The result is only compared with it, so 6 matches allow a spawn and 5 deny it.
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class),
                new AABB(center).m_82400_(NEARBY_RADIUS),
                e -> e instanceof StonebirdEntity || e instanceof DracosianBoarEntity,
                results, FAUNA_THRESHOLD);
        return results.size() >= FAUNA_THRESHOLD;
    }

    /** Caches the allow/block decision per chunk per dimension so the area query
     *  doesn't re-run for every mob spawn attempt in a chunk. */
    private record Cached(long tick, boolean allowed) {}
    /**
     * The outer key is the dimension's location string and the inner key is the packed chunk
     * coordinate, so chunks with the same x and z in different dimensions stay separate.
     */
    private static final Map<String, Map<Long, Cached>> CACHE = new HashMap<>();

    private static boolean cachedHostileSpawnAllowed(ServerLevel level, BlockPos pos) {
        long now = level.m_46467_();
        Map<Long, Cached> perLevel = CACHE.computeIfAbsent(
                level.m_46472_().m_135782_().toString(), k -> new HashMap<>());
        // Shifting block x and z right by 4 gives chunk coordinates. It rounds toward negative
        // infinity, so x = -17 gives chunk -2.
        long key = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        Cached c = perLevel.get(key);
        // An entry stored at tick 1000 is reused up to tick 1099 and recounted at 1100, since 1100
        // - 1000 is not below 100.
        if (c != null && now - c.tick() < CACHE_TICKS) return c.allowed();
        boolean allowed = hostileSpawnAllowed(level, pos);
        // Once more than 1024 chunks are stored, expired entries are pruned before the new insert.
        // Entries that are still fresh remain, so the map can stay above 1024.
        if (perLevel.size() > 1024) perLevel.values().removeIf(old -> now - old.tick() >= CACHE_TICKS);
        perLevel.put(key, new Cached(now, allowed));
        return allowed;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing here keeps any cached decision from outliving the server run.
        CACHE.clear();
    }

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Only throttle natural hostile spawns.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        Mob mob = event.getEntity();
        // Only mobs whose type is in the MONSTER category are gated, so animals spawning naturally
        // pass through.
        if (mob.m_6095_().m_20674_() != MobCategory.MONSTER) return;
        ServerLevelAccessor levelAccessor = event.getLevel();
        if (!(levelAccessor instanceof ServerLevel level)) return;

        BlockPos pos = mob.m_20183_();
        // The biome check runs before the cache, so positions outside the forest never create
        // cache entries.
        boolean inDracosianForest = level.m_204166_(pos).m_203565_(ModBiomes.DRACOSIAN_FOREST);
        if (!inDracosianForest) return;

        // Only a denial sets the result. When spawns are allowed the event is left untouched, so
        // the normal spawn checks still decide.
        if (!cachedHostileSpawnAllowed(level, pos)) {
            event.setResult(Event.Result.DENY);
        }
    }
}
