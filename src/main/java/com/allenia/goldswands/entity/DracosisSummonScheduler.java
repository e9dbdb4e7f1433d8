/*
 * Queues boss spawns so a summon takes effect 60 server ticks later, 30 blocks in front of the
 * summoner at surface height. schedule works out and stores the spot at once. onServerTick counts
 * every queued entry down at the end of each server tick and hands finished ones to spawn. spawn
 * looks the player up again, then places, targets and registers the boss.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.CursedSteelArmorEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Delays Dracosis's actual spawn. Summon calls this; the boss appears at the precomputed
 * position after {@link #SUMMON_DELAY_TICKS} ticks.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisSummonScheduler {

    public static final int SUMMON_DELAY_TICKS = 60;

    /** Dracosis materialises this many blocks in front of the summoner, on the ground. */
    public static final double SPAWN_DISTANCE_BLOCKS = 30.0;

    private static final List<Pending> pending = new ArrayList<>();

    private DracosisSummonScheduler() {}

    public static boolean hasPending() {
        return !pending.isEmpty();
    }

    /** Schedule a Dracosis spawn 30 blocks ahead of {@code player} on the surface. */
    public static void schedule(ServerPlayer player) {
        // Player facing → horizontal direction vector (yaw, ignoring pitch).
        double yawR = Math.toRadians(player.m_146908_());
        // Yaw 0 faces +Z, so the unit direction is (-sin, cos). Yaw 90 gives about (-1, 0),
        // placing the spot 30 blocks toward -X.
        double dx = -Math.sin(yawR);
        double dz = Math.cos(yawR);
        double tx = player.m_20185_() + dx * SPAWN_DISTANCE_BLOCKS;
        double tz = player.m_20189_() + dz * SPAWN_DISTANCE_BLOCKS;
        // Sample the surface height at the target column.
        int groundY = player.m_284548_()
                .m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(tx), (int) Math.floor(tz));
        pending.add(new Pending(player.m_20148_(), new Vec3(tx, groundY, tz), player.m_146908_(), SUMMON_DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each entry loses exactly one per server tick.
        if (event.phase != TickEvent.Phase.END || pending.isEmpty()) return;
        // Walks backwards so removing index i doesn't shift entries still to be visited.
        for (int i = pending.size() - 1; i >= 0; i--) {
            Pending p = pending.get(i);
            p.ticksRemaining--;
            if (p.ticksRemaining <= 0) {
                // The entry is removed before spawn, so it is used up even when spawn bails out.
                pending.remove(i);
                spawn(p);
            }
        }
    }

    private static void spawn(Pending p) {
        // A summon that comes due while a boss is active is dropped, not retried.
        if (DracosisBossState.isActive()) return;

        // The player is found again by UUID. An offline summoner cancels the spawn, and the boss
        // appears in whatever level the player is in now.
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer()
                .m_6846_().m_11259_(p.playerId);
        if (player == null) return;

        ServerLevel level = player.m_284548_();
        EntityType<DracosisEntity> type = ModEntities.DRACOSIS.get();
        DracosisEntity boss = type.m_20615_(level);
        if (boss == null) return;

        BlockPos pos = BlockPos.m_274446_(p.spawnPos);
        boss.m_7678_(p.spawnPos.f_82479_, p.spawnPos.f_82480_, p.spawnPos.f_82481_, p.yaw, 0.0f);
        // The boss is set up as a summoned mob, using the difficulty at the spawn block, before it
        // is added to the level.
        boss.m_6518_(level, level.m_6436_(pos),
                MobSpawnType.MOB_SUMMONED, null, null);
        level.m_7967_(boss);
        boss.m_6710_(player);
        DracosisBossState.setActive(boss);

        // Start the boss music.
        boss.startMusic(level);

        // Grant the summoner the unleashing_great_evil advancement.
        grantUnleashingGreatEvil(player);

        if (CursedSteelArmorEvents.hasFullSet(player)) {
            ModAdvancements
                    .award(player, "two_trapped_souls", "summoned_in_his_armor");
        }
    }

    /**
     * Awards the criterion directly through the player's advancement progress. If the server or
     * the advancement is missing, nothing happens.
     */
    private static void grantUnleashingGreatEvil(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return;
        Advancement adv = server.m_129889_()
                .m_136041_(new ResourceLocation("goldswands", "unleashing_great_evil"));
        if (adv != null) {
            player.m_8960_().m_135988_(adv, "summoned_dracosis");
        }
    }

    private static final class Pending {
        final UUID playerId;
        final Vec3 spawnPos;
        final float yaw;
        /**
         * Counts down from SUMMON_DELAY_TICKS; the only mutable field.
         */
        int ticksRemaining;

        Pending(UUID playerId, Vec3 spawnPos, float yaw, int ticksRemaining) {
            this.playerId = playerId;
            this.spawnPos = spawnPos;
            this.yaw = yaw;
            this.ticksRemaining = ticksRemaining;
        }
    }
}
