/*
 * Keeps entities in the sky realm from dying in the void by moving them to a point above the
 * nearest floating island. Non-players are checked every fourth game tick by the level handler.
 * Players are checked every tick by their own handler, which also picks a drop point in advance
 * while they fall. nearestIslandCentre searches the island cells around a position, and
 * nearestIslandDrop raises that centre to a safe height. A rescued living entity gets slow falling
 * under one shared source name plus a persistent-data tag, and both are removed on the first
 * checked tick it stands on ground again.
 */
package com.allenia.goldswands.worldgen;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SkyRealmVoidRescueEvents {
    public static final double RESCUE_BELOW_Y = -16.0D;
    private static final int DROP_HEIGHT = 50;
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    private static final int SLOW_FALL_TICKS = 20 * 60;
    private static final String SOURCE = "sky_realm_void_rescue";
    private static final String RESCUED_TAG = "GoldswandsSkyRealmRescued";
    private static final String PREPARED_TAG = "GoldswandsSkyRealmRescueDrop";
    /**
     * Works with the y 60 check in onPlayerTick: a reservation is made below 40 but cleared only
     * at 60 or above or on landing, so hovering between 40 and 60 keeps it.
     */
    private static final double PREPARE_BELOW_Y = 40.0D;

    // Non-player entities that fall into the void are teleported back above an island.
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.dimension() != ModDimensions.SKY_REALM) {
            return;
        }
        // With this gate a falling entity can stay below -16 for up to three ticks before it is
        // caught.
        if (level.getGameTime() % 4 != 0) {
            return;
        }

        // Falling entities are collected first and moved in a second pass, so the scan of the
        // level's entities finishes before any position changes.
        List<Entity> fallen = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // Players are handled per tick in onPlayerTick; passengers are skipped here and never
            // rescued by this loop.
            if (entity instanceof Player || entity.isPassenger()) {
                continue;
            }
            if (entity instanceof net.minecraft.world.entity.LivingEntity living
                    && living.getPersistentData().getBoolean(RESCUED_TAG) && living.onGround()) {
                living.getPersistentData().remove(RESCUED_TAG);
                ModEffectStacking.revoke(living, SOURCE, MobEffects.SLOW_FALLING);
            }
            if (entity.getY() < RESCUE_BELOW_Y && entity.isAlive()) {
                fallen.add(entity);
            }
        }
        for (Entity entity : fallen) {
            BlockPos drop = nearestIslandDrop(level, entity.getBlockX(), entity.getBlockZ());
            // Clearing fall distance and velocity before the teleport means the entity arrives
            // with no stored fall damage and no downward momentum.
            entity.fallDistance = 0.0F;
            entity.setDeltaMovement(0.0D, 0.0D, 0.0D);
            entity.teleportTo(drop.getX() + 0.5D, drop.getY(), drop.getZ() + 0.5D);
            if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
                ModEffectStacking.grant(living, SOURCE, new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0));
                living.getPersistentData().putBoolean(RESCUED_TAG, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)
                || level.dimension() != ModDimensions.SKY_REALM) {
            return;
        }
        // This runs before the spectator return, so a player who becomes a spectator still loses
        // the tag and effect once on ground.
        if (player.getPersistentData().getBoolean(RESCUED_TAG) && player.onGround()) {
            player.getPersistentData().remove(RESCUED_TAG);
            ModEffectStacking.revoke(player, SOURCE, MobEffects.SLOW_FALLING);
        }
        if (player.isSpectator()) {
            return;
        }

        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        // Reserves a drop point once per fall: below y 40, moved down more than 0.3 blocks since
        // last tick (yo is the previous Y), and nothing stored yet. For example, falling from 35.5
        // to 35 picks a point without loading its chunk and stores it packed as a long. A
        // POST_TELEPORT region ticket of radius 2 keyed by the player id then requests that chunk
        // before the rescue happens.
        if (player.getY() < PREPARE_BELOW_Y && player.getY() < player.yo - 0.3
                && !data.contains(PREPARED_TAG)) {
            BlockPos ready = nearestIslandDrop(level, player.getBlockX(), player.getBlockZ(), false);
            data.putLong(PREPARED_TAG, ready.asLong());
            net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(ready);
            level.getChunkSource().addRegionTicket(
                    net.minecraft.server.level.TicketType.POST_TELEPORT, cp, 2, player.getId());
        } else if (player.getY() >= 60.0D || player.onGround()) {
            data.remove(PREPARED_TAG);
        }

        if (player.getY() >= RESCUE_BELOW_Y) {
            return;
        }

        // A stored reservation wins; without one the drop is computed now, which may load the
        // island chunk on the spot.
        BlockPos drop = data.contains(PREPARED_TAG)
                ? BlockPos.of(data.getLong(PREPARED_TAG))
                : nearestIslandDrop(level, player.getBlockX(), player.getBlockZ());
        data.remove(PREPARED_TAG);
        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.fallDistance = 0.0F;
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // Flags the player so the zeroed velocity is sent to the client along with the teleport.
        player.hurtMarked = true;
        player.teleportTo(level, drop.getX() + 0.5D, drop.getY(), drop.getZ() + 0.5D, player.getYRot(), player.getXRot());
        ModEffectStacking.grant(player, SOURCE, new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0));
        player.getPersistentData().putBoolean(RESCUED_TAG, true);
        com.allenia.goldswands.advancement.ModAdvancements.award(player, "saved_by_a_thread", "done");
    }

    /**
     * Moves a player from any dimension to above the sky-realm island nearest their current x and
     * z, with the same slow fall and tag as a rescue so landing clears them; returns false if the
     * sky realm level does not exist.
     */
    public static boolean sendToSkyRealm(ServerPlayer player) {
        ServerLevel sky = player.server.getLevel(ModDimensions.SKY_REALM);
        if (sky == null) {
            return false;
        }
        BlockPos drop = nearestIslandDrop(sky, player.getBlockX(), player.getBlockZ());
        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.fallDistance = 0.0F;
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.teleportTo(sky, drop.getX() + 0.5D, drop.getY(), drop.getZ() + 0.5D,
                player.getYRot(), player.getXRot());
        ModEffectStacking.grant(player, SOURCE, new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0));
        player.getPersistentData().putBoolean(RESCUED_TAG, true);
        return true;
    }

    /** Drop position above the island nearest to (x, z). */
    public static BlockPos islandDrop(ServerLevel level, int x, int z) {
        return nearestIslandDrop(level, x, z);
    }

    private static BlockPos nearestIslandDrop(ServerLevel level, int x, int z) {
        return nearestIslandDrop(level, x, z, true);
    }

    /**
     * @param loadNow when false and the island's chunk is not loaded, the chunk is
     *     neither loaded nor queried; a conservative drop height above the island
     *     is returned instead.
     */
    private static BlockPos nearestIslandDrop(ServerLevel level, int x, int z, boolean loadNow) {
        // With no island in the searched cells, falls back to the world spawn column at the
        // layout's top height.
        BlockPos centre = nearestIslandCentre(level, x, z);
        if (centre == null) {
            centre = level.getSharedSpawnPos().atY(FloatingIslandRegions.SKY_REALM_LAYOUT.maxY());
        }
        // Unloaded chunk with loadNow false: the surface is unknown, so the layout maximum stands
        // in for it. With centre y 100 and maxY 180, top = max(150, 190) = 190.
        if (!loadNow && !level.hasChunk(centre.getX() >> 4, centre.getZ() >> 4)) {
            int top = Math.max(centre.getY() + DROP_HEIGHT, FloatingIslandRegions.SKY_REALM_LAYOUT.maxY() + 10);
            return new BlockPos(centre.getX(), Math.min(level.getMaxBuildHeight() - 2, top), centre.getZ());
        }
        // Forces the chunk to load or generate so the heightmap read below reflects real blocks.
        level.getChunk(centre.getX() >> 4, centre.getZ() >> 4);
        int surface = level.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                centre.getX(), centre.getZ());
        // At least 50 above the island centre and 10 above the surface, capped two below build
        // height. With centre y 120 and surface 140, dropY = max(170, 150) = 170.
        int dropY = Math.max(centre.getY() + DROP_HEIGHT, surface + 10);
        return new BlockPos(centre.getX(), Math.min(level.getMaxBuildHeight() - 2, dropY), centre.getZ());
    }

    @org.jetbrains.annotations.Nullable
    public static BlockPos nearestIslandCentre(ServerLevel level, int x, int z) {
        // Runs under the sky-realm layout, scanning the 3x3 block of cells around the position's
        // cell and keeping the island centre with the smallest squared horizontal distance. On a
        // tie, the first one found wins; with no islands at all it returns null.
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long baseX = FloatingIslandRegions.cellOf(x);
            long baseZ = FloatingIslandRegions.cellOf(z);
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (long dx = -1; dx <= 1; dx++) {
                for (long dz = -1; dz <= 1; dz++) {
                    for (FloatingIslandFeature.ResolvedIsland island : FloatingIslandFeature.resolvedIslands(
                            level, baseX + dx, baseZ + dz)) {
                        BlockPos c = island.centre();
                        // Uses doubles so squaring large coordinate differences cannot overflow
                        // int.
                        double d = (double) (c.getX() - x) * (c.getX() - x) + (double) (c.getZ() - z) * (c.getZ() - z);
                        if (d < bestDist) {
                            bestDist = d;
                            best = c;
                        }
                    }
                }
            }
            return best;
        });
    }
}
