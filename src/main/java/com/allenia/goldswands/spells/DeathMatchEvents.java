/*
 * Keeps pairings of a caster and a locked target in a static map keyed by the target's UUID and
 * checks every pairing at the end of each server tick. While both are alive and in the same level,
 * a target that drifts beyond the caster's wall radius horizontally is pulled back just inside and
 * shown a particle wall. Otherwise the pairing is dropped and the stored cooldown owner, if still
 * found, gets an end tick written under the persisted player sub-tag.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.entity.EntityIndex;
import com.allenia.goldswands.entity.FrogLordEntity;
import com.allenia.goldswands.entity.MageEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Death Match: a locked target is held within {@link #RADIUS} blocks of its caster until
 * either dies or they end up in different levels; then the lock's owner goes on cooldown. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DeathMatchEvents {

    private DeathMatchEvents() {}

    public static final double RADIUS = 20;
    /** 30 seconds before the same caster may lock again. */
    public static final int COOLDOWN_TICKS = 600;
    private static final String COOLDOWN_END_TAG = "GoldswandsDeathMatchCooldownEnd";
    /**
     * The owner is stored as a Player object; endFor resolves a non-fake owner again through the
     * server before writing the cooldown.
     */
    private record Lock(UUID casterId, @Nullable net.minecraft.world.entity.player.Player cooldownOwner) {
        public @Nullable Player cooldownOwner() {
            return cooldownOwner;
        }
    }

    /**
     * Keyed by target UUID, so each target has at most one lock and re-locking it replaces the old
     * one, while one caster may hold several targets.
     */
    private static final Map<UUID, Lock> LOCKS = new HashMap<>();

    public static boolean isLocking(Entity caster) {
        // Linear scan over all locks, since the map is keyed by target rather than by caster.
        for (Lock l : LOCKS.values()) {
            if (l.casterId.equals(caster.m_20148_())) return true;
        }
        return false;
    }

    public static boolean isLocked(Entity target) {
        return LOCKS.containsKey(target.m_20148_());
    }

    public static void lock(LivingEntity caster, LivingEntity target, @Nullable Player cooldownOwner) {
        // Overwrites any existing lock on the same target; no cooldown or duplicate check happens
        // here.
        LOCKS.put(target.m_20148_(), new Lock(caster.m_20148_(), cooldownOwner));
    }

    /** Lock radius around a caster: {@link #RADIUS}, widened by half the body width for
     * a Frog Lord. */
    public static double wallRadius(Entity caster) {
        // Example: a Frog Lord 4 blocks wide gets 20 + 4 / 2 = 22.
        return caster instanceof FrogLordEntity ? RADIUS + caster.m_20205_() / 2.0 : RADIUS;
    }

    /** Game time (ticks) when the cooldown after a completed duel ends; 0 = ready. */
    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG)
                .m_128454_(COOLDOWN_END_TAG);
    }

    private static void startCooldown(Player player) {
        var forge = player.getPersistentData();
        var persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        // The compound is put back under PERSISTED_NBT_TAG, so the cooldown is stored even if that
        // sub-tag did not exist before.
        forge.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @Nullable
    private static Entity find(MinecraftServer server, UUID id) {
        return EntityIndex.find(id);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase, and only while locks exist.
        if (event.phase != TickEvent.Phase.END || LOCKS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        var it = LOCKS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            var lock = entry.getValue();
            Entity casterE = find(server, lock.casterId);
            Entity targetE = find(server, entry.getKey());
            // An entity that EntityIndex cannot find fails the instanceof test, so a missing
            // caster or target ends the lock as well.
            boolean over = !(casterE instanceof LivingEntity caster)
                    || !caster.m_6084_()
                    || !(targetE instanceof LivingEntity target)
                    || !target.m_6084_()
                    || caster.m_9236_() != target.m_9236_();
            if (over) {
                // Removing through the iterator keeps the loop valid while the map shrinks.
                it.remove();
                endFor(server, lock);
            } else {
                // The pattern variables are out of scope here; the casts hold because over being
                // false proves both entities are LivingEntity.
                holdInside((LivingEntity) casterE, (LivingEntity) targetE);
            }
        }
    }

    private static void endFor(MinecraftServer server, Lock lock) {
        // Start the cooldown for the lock's owner, if still online (fake players as is).
        var who = lock.cooldownOwner;
        if (who == null) return;
        // A fake player is used as stored; a real one is looked up again and gets no cooldown if
        // that lookup returns null.
        if (!(who instanceof FakePlayer)) who = server.m_6846_().m_11259_(who.m_20148_());
        if (who != null) startCooldown(who);
    }

    private static void holdInside(LivingEntity caster, LivingEntity target) {
        double r = wallRadius(caster);
        double dx = target.m_20185_() - caster.m_20185_();
        double dz = target.m_20189_() - caster.m_20189_();
        // Only horizontal distance is measured, so height differences never trigger the wall.
        double dist = Math.sqrt(dx * dx + dz * dz);
        // A target almost on top of the caster, under 1e-4 away, takes the inside branch, which
        // also keeps the division by dist below from using a near-zero value.
        if (dist <= r || dist < 1.0E-4) {
            // Inside but near the wall: show it every 5 ticks.
            if (r - dist < 3.0 && target.f_19797_ % 5 == 0) {
                showWall(caster, target, dx, dz, dist, r);
            }
            return;
        }

        // Outside: put the target back just inside the wall and strip its outward
        // velocity, keeping any tangential motion.
        double nx = dx / dist;
        double nz = dz / dist;
        // The target is placed 0.05 inside the radius so that the next tick's check takes the
        // inside branch.
        double edge = r - 0.05;
        double px = caster.m_20185_() + nx * edge;
        double pz = caster.m_20189_() + nz * edge;
        Vec3 v = target.m_20184_();
        // outward is the velocity component along the radial unit vector. For example, velocity
        // (0.3, 0, 0.4) with normal (1, 0) gives 0.3, so x drops to 0 while z keeps 0.4; inward
        // motion is left as is.
        double outward = v.f_82479_ * nx + v.f_82481_ * nz;
        if (outward > 0) {
            target.m_20334_(v.f_82479_ - nx * outward, v.f_82480_, v.f_82481_ - nz * outward);
        }
        // Server players are repositioned through f_8906_, which also passes their current
        // rotation, and other entities through m_6021_; Y is kept in both cases.
        if (target instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(px, sp.m_20186_(), pz, sp.m_146908_(), sp.m_146909_());
        } else {
            target.m_6021_(px, target.m_20186_(), pz);
        }
        target.f_19864_ = true;

        showWall(caster, target, dx, dz, dist, r);
    }

    /** Draws a short arc of the wall at radius {@code r} around the caster, facing the
     * target. */
    private static void showWall(LivingEntity caster, LivingEntity target,
                                 double dx, double dz, double dist, double r) {
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        double toward = Math.atan2(dz, dx);
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = -6; i <= 6; i++) {
            // A step of 0.6 / r radians gives 0.6 blocks of arc per column, so the 13 columns span
            // 12 * 0.6 = 7.2 blocks, centred on the target's direction.
            double a = toward + i * (0.6 / r); // columns 0.6 blocks apart along the wall
            double px = caster.m_20185_() + Math.cos(a) * r;
            double pz = caster.m_20189_() + Math.sin(a) * r;
            for (int h = 0; h < 3; h++) {
                // Three rows 0.7 apart, starting at the target's height, give 39 particles per
                // arc, all sent in one batch.
                batch.add(FrogTongueFx.DEATH_MATCH, px, target.m_20186_() + h * 0.7, pz,
                        1, 0, 0, 0, 0);
            }
        }
        batch.send();
    }

    public static LivingEntity casterBody(Player caster) {
        return MageEntity.bodyOf(caster);
    }
}
