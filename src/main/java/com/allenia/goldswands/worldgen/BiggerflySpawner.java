/*
 * Tops up Biggerflies around each player in the Sky Realm on a fixed tick period. It runs at the
 * end phase of a server level tick, on game times that are a multiple of 200. For each
 * non-spectator player it counts flies in a tall box around them. A player with fewer than three
 * gets up to eight random tries on a ring 24 to 64 blocks away, and the first spot with an island
 * underside above it is used. The fly is created, placed below that underside, finalised as a
 * natural spawn and added to the level.
 */
package com.allenia.goldswands.worldgen;

import com.allenia.goldswands.entity.BiggerflyEntity;
import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the Sky Realm stocked with Biggerflies. Every {@link #PERIOD} ticks, each non-spectator
 * player with fewer than {@link #MAX_NEAR} flies nearby gets one placed a few blocks under the
 * local island ceiling ({@link BiggerflyEntity#islandUnderside}) at a random spot around them;
 * if no tried spot has anything overhead, nothing is spawned.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BiggerflySpawner {
    /** Consider a topup every 10 seconds. */
    private static final int PERIOD = 200;
    /** Skip a player who already has this many flies close. */
    private static final int MAX_NEAR = 3;
    /**
     * Half-width of the count box on X and Z, which reaches past the 64-block spawn ring.
     */
    private static final double COUNT_RADIUS = 96;
    /** Spawn ring around the player. */
    private static final double MIN_DIST = 24;
    /**
     * The distance is picked by lerp between the two bounds, so it is uniform in radius and not in
     * area, which puts more spawns toward the inner edge.
     */
    private static final double MAX_DIST = 64;

    private BiggerflySpawner() {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is used, so the work runs once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (level.dimension() != ModDimensions.SKY_REALM) return;
        // For example, game time 400 passes and 401 returns early.
        if (level.getGameTime() % PERIOD != 0) return;

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // Count over the full build height so every fly near the player shares one cap.
            int near = level.getEntitiesOfClass(BiggerflyEntity.class, new AABB(player.blockPosition())
                    .inflate(COUNT_RADIUS, level.getMaxBuildHeight(), COUNT_RADIUS)).size();
            if (near >= MAX_NEAR) continue;

            double x = 0;
            double z = 0;
            // NaN marks that no underside has been found yet. The loop stops at the first try that
            // yields a number, so x and z stay at that try's spot.
            double under = Double.NaN;
            for (int attempt = 0; attempt < 8 && Double.isNaN(under); attempt++) {
                double a = level.random.nextDouble() * Math.PI * 2;
                // For example, a random value of 0.5 gives 24 + 0.5 × 40 = 44 blocks from the
                // player.
                double d = Mth.lerp(level.random.nextDouble(), MIN_DIST, MAX_DIST);
                x = player.getX() + Math.cos(a) * d;
                z = player.getZ() + Math.sin(a) * d;
                under = BiggerflyEntity.islandUnderside(level, x, z);
            }
            if (Double.isNaN(under)) continue; // open sky at every tried spot — nothing to hover under

            BiggerflyEntity fly = ModEntities.BIGGERFLY.get().create(level);
            // If create returns null, this player is skipped for this round.
            if (fly == null) continue;
            // The height falls in (under − 10, under − 3]. For example, an underside at 150 gives
            // a Y between just above 140 and 147.
            double y = under - 3 - level.random.nextDouble() * 7; // a few blocks under the rock
            // The fly is given the ceiling height it was placed under, not the spawn Y.
            fly.setUnderside(under);
            fly.moveTo(x, y, z, level.random.nextFloat() * 360F, 0);
            // finalizeSpawn runs after moveTo, so the difficulty is read at the fly's final block,
            // and before addFreshEntity adds it to the level.
            fly.finalizeSpawn(level, level.getCurrentDifficultyAt(fly.blockPosition()),
                    MobSpawnType.NATURAL, null, null);
            level.addFreshEntity(fly);
        }
    }
}
