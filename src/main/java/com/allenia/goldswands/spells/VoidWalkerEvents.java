/*
 * Rescues an armed player from the void by teleporting them above ground and letting them drift
 * down. start stores an absolute end tick, and isActive compares it with the current time. A
 * player is rescued either by the tick check once they are more than 8 blocks under the world
 * bottom, or by void damage while under it. rescue picks a spot with dropFor, teleports, grants
 * Slow Falling under a named source and sets a floating marker. It also clears the end tick, so
 * each arming gives one rescue. Later ticks revoke the effect once the player is on the ground;
 * death clears the arming.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.worldgen.ModDimensions;
import com.allenia.goldswands.worldgen.SkyRealmVoidRescueEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Void Walker: while armed, a player falling into the void is teleported {@link #DROP_HEIGHT} blocks above
 * the nearest loaded ground and granted Slow Falling until they land. The armed window clears on rescue
 * and on death.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidWalkerEvents {
    /**
     * Absolute end tick. It is removed on rescue and on death, so it never outlives either.
     */
    private static final String END_TAG = "GoldswandsVoidWalkerEnd";
    /**
     * Kept apart from the end tick because the effect has to be removed after the window is
     * already cleared.
     */
    private static final String FLOATING_TAG = "GoldswandsVoidWalkerFloating";
    /**
     * Same key for grant and revoke, so landing removes only the Slow Falling this rescue gave.
     */
    private static final String SLOW_FALL_SOURCE = "void_walker_rescue";

    /** 5 seconds (100 ticks). */
    public static final int DURATION_TICKS = 100;
    /** How far above the found ground the rescued player is placed. */
    private static final int DROP_HEIGHT = 50;
    /** Max horizontal radius, in blocks, searched for ground to drop onto. */
    private static final int SEARCH_RADIUS = 256;
    /** Step, in blocks, between the columns checked by the ground search. */
    private static final int SEARCH_STEP = 16;

    private VoidWalkerEvents() {}

    /** Arms Void Walker for {@code player} for {@link #DURATION_TICKS} (scaled) ticks. */
    public static void start(Player player) {
        // Overwrites any earlier end, so arming again restarts the 100-tick window (before
        // scaling).
        player.getPersistentData().m_128356_(END_TAG,
                player.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS));
    }

    /** True while {@code player} has Void Walker armed. */
    public static boolean isActive(Player player) {
        // Strictly greater, so the player is disarmed on the end tick itself.
        return player.getPersistentData().m_128454_(END_TAG) > player.m_9236_().m_46467_();
    }

    /** Server tick: a rescued player loses the rescue Slow Falling once they land, and an armed player
     *  more than 8 blocks below the world bottom is rescued. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Checked before the isActive return because a rescued player is already disarmed while
        // still floating down.
        if (player.getPersistentData().m_128471_(FLOATING_TAG) && player.m_20096_()) {
            player.getPersistentData().m_128473_(FLOATING_TAG);
            ModEffectStacking.revoke(player, SLOW_FALL_SOURCE, MobEffects.f_19591_);
        }
        if (!isActive(player)) return;
        // With bottom -64 this fires below -72. Void damage under the bottom can trigger a rescue
        // sooner through onAttack.
        if (player.m_20186_() < player.m_9236_().m_141937_() - 8) rescue(player);
    }

    /** While armed, void damage below the world bottom is cancelled and the player is rescued. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isActive(player)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)) return;
        // Void damage taken at or above the world bottom is left alone and does not use up the
        // rescue.
        if (player.m_20186_() >= player.m_9236_().m_141937_()) return; // only a player below the world is rescued
        event.setCanceled(true);
        rescue(player);
    }

    /** Dying clears the armed window. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only the arming is cleared; a floating marker from an earlier rescue stays until
        // landing.
        if (event.getEntity() instanceof Player p) p.getPersistentData().m_128473_(END_TAG);
    }

    /**
     * Rescues the player: resets fall distance and motion, teleports them to the drop spot, grants Slow
     * Falling until they land, and disarms Void Walker.
     */
    private static void rescue(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Uses the player's block column as the centre of the ground search.
        BlockPos drop = dropFor(level, player.m_146903_(), player.m_146907_());

        // Reset any accumulated fall before teleporting so it does not count on landing.
        player.f_19789_ = 0.0F;
        // Zeroing motion as well as fall distance keeps downward speed from carrying past the
        // teleport.
        player.m_20334_(0.0, 0.0, 0.0);
        // The 0.5 offsets centre the player on the drop block's column; yaw and pitch are kept.
        player.m_8999_(level, drop.m_123341_() + 0.5, drop.m_123342_(), drop.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());

        // Slow Falling lasts until the player lands, which clears the marker in #onPlayerTick.
        ModEffectStacking.grant(player, SLOW_FALL_SOURCE,
                new MobEffectInstance(MobEffects.f_19591_, 20 * 60, 0));

        // Slow Falling is granted for 20 * 60 = 1200 ticks, one minute at 20 ticks a second. The
        // marker set here lets onPlayerTick revoke it early on landing.
        player.getPersistentData().m_128379_(FLOATING_TAG, true);
        // Disarming here means one start covers one rescue.
        player.getPersistentData().m_128473_(END_TAG);

        level.m_5594_(null, drop, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * The drop spot for a rescue at {@code (x, z)}: in the sky realm, {@link SkyRealmVoidRescueEvents#islandDrop};
     * elsewhere {@link #DROP_HEIGHT} above the nearest loaded ground, falling back to the world origin in the
     * End or the shared spawn otherwise, capped below the build height.
     */
    private static BlockPos dropFor(ServerLevel level, int x, int z) {
        if (level.m_46472_() == ModDimensions.SKY_REALM) {
            return SkyRealmVoidRescueEvents.islandDrop(level, x, z);
        }
        // null means no loaded ground within SEARCH_RADIUS, which leads to the fallback below.
        BlockPos ground = nearestLoadedGround(level, x, z);
        if (ground == null) {
            // The End falls back to the origin column; other dimensions use the shared spawn.
            BlockPos fallback = level.m_46472_() == Level.f_46430_
                    ? new BlockPos(0, 0, 0)
                    : level.m_220360_();
            // load the fallback chunk so the heightmap read finds real ground
            level.m_6325_(fallback.m_123341_() >> 4, fallback.m_123343_() >> 4);
            // Read after the chunk is loaded so the heightmap reflects generated terrain.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    fallback.m_123341_(), fallback.m_123343_());
            ground = new BlockPos(fallback.m_123341_(), top, fallback.m_123343_());
        }
        // Example: ground top 100 gives Y 150. With a build height of 320, ground at 300 is capped
        // to min(318, 350) = 318.
        return new BlockPos(ground.m_123341_(), Math.min(level.m_151558_() - 2, ground.m_123342_() + DROP_HEIGHT), ground.m_123343_());
    }

    /**
     * Finds the nearest already-loaded column with ground, searching outward from {@code (x, z)} in square
     * rings {@link #SEARCH_STEP} blocks apart. Only fully loaded chunks are checked (nothing is loaded or
     * generated), and a column counts when its heightmap top is more than one block above the world bottom.
     * Returns {@code null} if nothing is found within {@link #SEARCH_RADIUS}.
     */
    @Nullable
    private static BlockPos nearestLoadedGround(ServerLevel level, int x, int z) {
        // Nothing here loads chunks; the status lookup below passes false.
        ChunkSource source = level.m_7726_();
        int floor = level.m_141937_();
        // Rings run r = 0, 16, ..., 256, 17 in all. r = 0 checks only the player's own column.
        for (int r = 0; r <= SEARCH_RADIUS; r += SEARCH_STEP) {
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx += SEARCH_STEP) {
                for (int dz = -r; dz <= r; dz += SEARCH_STEP) {
                    // only walk the perimeter of this ring; inner columns were covered by smaller rings
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int cx = x + dx;
                    int cz = z + dz;
                    // Chunk coordinates are block coordinates shifted right by 4. A null result
                    // means the chunk is not available, and that column is skipped.
                    if (source.m_7587_(cx >> 4, cz >> 4, ChunkStatus.f_62326_, false) == null) continue;
                    int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                    // A heightmap top at or just above the bottom means the column is empty, for
                    // example open void in the End.
                    if (top <= floor + 1) continue;
                    // Squared distance is enough to rank columns. Only columns in the current ring
                    // are compared, so the first ring with any ground wins even if a later ring
                    // has a closer edge column.
                    double d = (double) dx * dx + (double) dz * dz;
                    if (d < bestD) {
                        bestD = d;
                        best = new BlockPos(cx, top, cz);
                    }
                }
            }
            // Stops at the first ring that yields a column; later rings are never scanned.
            if (best != null) return best;
        }
        return null;
    }
}
