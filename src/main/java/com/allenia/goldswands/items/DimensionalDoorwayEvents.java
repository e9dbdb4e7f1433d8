package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Server-tick driver for active dimensional doorways.
 *
 * Each {@link ActiveDoorway} keeps:
 *   - level & anchor position (portal bottom, at the caster's foot level)
 *   - friendly-owner UUID (set while Cursed Steel is active for the caster)
 *   - how many mobs have spawned
 *   - last-spawn tick (2-tick cadence = 50 mobs over ~5 seconds)
 * Portal particles are emitted every tick while the doorway is open.
 *
 * Mob protection uses Forge's {@link LivingChangeTargetEvent}. Mobs spawned
 * from a friendly doorway are tagged in their persistent data with the
 * owner's UUID, and the event handler cancels any attempt to target that owner.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DimensionalDoorwayEvents {

    /** Mobs that can come through a doorway. */
    private static final List<EntityType<?>> MOB_POOL = List.of(
        EntityType.f_20531_,
        EntityType.f_20511_,
        EntityType.f_20512_,
        EntityType.f_20456_,
        EntityType.f_20453_,
        EntityType.f_20468_,
        EntityType.f_20551_,
        EntityType.f_20497_,
        EntityType.f_20524_,
        EntityType.f_20566_,
        EntityType.f_20482_
    );

    private static final int TOTAL_MOBS = 50;
    private static final int SPAWN_INTERVAL_TICKS = 2;
    /** PersistentData tag holding the UUID of the player a mob won't target. */
    private static final String FRIENDLY_TO_TAG = "GoldswandsDoorwayFriendlyTo";

    private static final class ActiveDoorway {
        final ServerLevel level;
        final Vec3 bottomPos;
        @Nullable final UUID friendlyTo;
        int spawned = 0;
        long lastSpawnTick;

        ActiveDoorway(ServerLevel level, Vec3 bottomPos, @Nullable UUID friendlyTo) {
            this.level = level;
            this.bottomPos = bottomPos;
            this.friendlyTo = friendlyTo;
            this.lastSpawnTick = level.m_46467_() - SPAWN_INTERVAL_TICKS;
        }
    }

    private static final List<ActiveDoorway> ACTIVE = new ArrayList<>();

    public static void cast(Player player, ServerLevel level) {
        // Spawn the doorway 2.5 blocks in front of the player, at foot level.
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 doorPos = player.m_20182_().m_82549_(flat.m_82490_(2.5));

        UUID friendlyTo = CursedSteelState.isActiveFor(player)
            ? player.m_20148_() : null;
        ACTIVE.add(new ActiveDoorway(level, doorPos, friendlyTo));

        // Fire one audible cue at spawn so the player knows the portal is up.
        level.m_6263_(null, doorPos.f_82479_, doorPos.f_82480_, doorPos.f_82481_,
            SoundEvents.f_12288_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;

        Iterator<ActiveDoorway> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveDoorway d = it.next();
            long now = d.level.m_46467_();

            // Visual: small portal particle burst at the entrance top and bottom,
            // refreshed every time the loop runs.
            spawnPortalVisual(d);

            // Mob spawning at the configured interval.
            if (d.spawned < TOTAL_MOBS && now - d.lastSpawnTick >= SPAWN_INTERVAL_TICKS) {
                d.lastSpawnTick = now;
                spawnOneMob(d);
                d.spawned++;
            }

            if (d.spawned >= TOTAL_MOBS) {
                // Portal closes after the final mob is through it. No cleanup —
                // the mobs already live on their own; they're not tied to the portal.
                it.remove();
            }
        }
    }

    /** Stops a tagged mob from targeting the player it is friendly to. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity caster = event.getNewTarget();
        if (caster == null) return;
        CompoundTag tag = event.getEntity().getPersistentData();
        if (!tag.m_128403_(FRIENDLY_TO_TAG)) return;
        UUID owner = tag.m_128342_(FRIENDLY_TO_TAG);
        if (owner.equals(caster.m_20148_())) {
            event.setCanceled(true);
        }
    }

    // ── Visuals ──────────────────────────────────────────────────────────────

    private static void spawnPortalVisual(ActiveDoorway d) {
        ServerLevel level = d.level;
        Vec3 center = d.bottomPos;
        // Portal particles from the ground up through the top of the frame.
        level.m_8767_(ParticleTypes.f_123760_,
            center.f_82479_, center.f_82480_ + 0.5, center.f_82481_,
            3, 0.25, 0.5, 0.25, 0.3);
        level.m_8767_(ParticleTypes.f_123760_,
            center.f_82479_, center.f_82480_ + 1.5, center.f_82481_,
            3, 0.25, 0.5, 0.25, 0.3);
    }

    // ── Mob spawning ─────────────────────────────────────────────────────────

    private static void spawnOneMob(ActiveDoorway d) {
        ServerLevel level = d.level;
        RandomSource rand = level.m_213780_();
        EntityType<?> type = MOB_POOL.get(rand.m_188503_(MOB_POOL.size()));

        // Spawn at the anchor with slight jitter.
        double jx = (rand.m_188500_() - 0.5) * 1.5;
        double jz = (rand.m_188500_() - 0.5) * 1.5;
        BlockPos spawnAt = BlockPos.m_274561_(
            d.bottomPos.f_82479_ + jx,
            d.bottomPos.f_82480_,
            d.bottomPos.f_82481_ + jz);

        Entity entity = type.m_262496_(level, spawnAt, MobSpawnType.MOB_SUMMONED);
        if (entity != null && d.friendlyTo != null) {
            entity.getPersistentData().m_128362_(FRIENDLY_TO_TAG, d.friendlyTo);
        }
    }
}
