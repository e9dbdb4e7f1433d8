/*
 * Decides when summons may target or hit players, based on short grudges. onDamage records grudges
 * in PROVOKED, keyed by the provoked side's UUID, then by the offending player's UUID, with an
 * expiry in the level's game time. mayTarget lets a summon go after a player only if it holds its
 * own grudge or its owner holds one against that player. The other handlers apply mayTarget to new
 * targets, current targets and attacks, and onServerStopping clears the static state all levels
 * share.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.SummonedMobUtil;
import com.allenia.goldswands.items.WandSummonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GolemPlayerTargetEvents {

    /**
     * One grudge lasts this long, measured in the same game-time units as now.
     */
    private static final long PROVOKE_TICKS = 600L;
    /**
     * The outer key is a summon, a MageEntity or a player; the inner map maps each offending
     * player to the time the grudge ends.
     */
    private static final Map<UUID, Map<UUID, Long>> PROVOKED = new HashMap<>();
    /**
     * Starts at 0, so the first provoke after startup sweeps at once.
     */
    private static long nextSweep;

    private static void provoke(UUID by, UUID player, long now) {
        // Periodically drop expired entries so PROVOKED can't grow without bound
        // (each map is also pruned on read below).
        if (now >= nextSweep) {
            // Sweeps at most every 1200 ticks; a provoke at 5000 sweeps and sets the next sweep to
            // 6200.
            nextSweep = now + 1200L;
            PROVOKED.values().forEach(m -> m.values().removeIf(until -> until < now));
            PROVOKED.values().removeIf(Map::isEmpty);
        }
        // A repeated provocation replaces the expiry, extending the grudge to now + 600.
        PROVOKED.computeIfAbsent(by, k -> new HashMap<>()).put(player, now + PROVOKE_TICKS);
    }

    private static boolean isProvokedFor(UUID key, UUID player, long now) {
        Map<UUID, Long> m = PROVOKED.get(key);
        if (m == null) {
            return false;
        }

        Long until = m.get(player);

        if (until == null) {
            return false;
        }
        // An entry ending exactly at now still counts: provoked at 100, it stays valid through
        // 700, matching the sweep's strict test.
        if (until < now) {
            m.remove(player);
            if (m.isEmpty()) PROVOKED.remove(key);
            return false;
        }
        return true;
    }

    private static boolean isSummon(Entity e) {
        return GolemUtil.isSummonedGolem(e)
                || SummonedMobUtil.isContractedSummon(e)
                || WandSummonUtil.isSummon(e);
    }

    public static boolean mayTarget(Entity golem, LivingEntity candidate) {
        // Non-player candidates, and entities that are no kind of summon, are never limited here.
        if (!(candidate instanceof Player player)) return true;
        if (!isSummon(golem)) return true;
        long now = golem.m_9236_().m_46467_();

        // golem's own personal grudge
        if (isProvokedFor(golem.m_20148_(), player.m_20148_(), now)) {
            return true;
        }
        LivingEntity owner = GolemUtil.getOwner(golem);
        // The personal grudge is checked first, so an owner who strikes their own summon can be
        // targeted by it for 600 ticks.
        if (owner == player) return false;

        // Otherwise only a player recently in a fight with the owner may be targeted.
        return owner != null && isProvokedFor(owner.m_20148_(), player.m_20148_(), now);
    }

    /**
     * At LOWEST priority this sees only damage that no earlier listener cancelled, so blocked hits
     * never start a grudge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity struck = event.getEntity();
        if (struck.m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null || attacker == struck) return;
        long now = struck.m_9236_().m_46467_();

        // A player striking a summon turns that summon hostile toward the attacker.
        if (attacker instanceof Player p && isSummon(struck)) {
            provoke(struck.m_20148_(), p.m_20148_(), now);
        }
        // Player PvP: each player's summons may target the other player.
        if (attacker instanceof Player pa && struck instanceof Player pv) {
            provoke(pv.m_20148_(), pa.m_20148_(), now);
            provoke(pa.m_20148_(), pv.m_20148_(), now);
        }

        // The grudge is keyed by the mage, so summons whose owner is that mage may target the
        // player.
        if (attacker instanceof Player p && struck instanceof MageEntity) {
            provoke(struck.m_20148_(), p.m_20148_(), now);
        }

        // A mage hitting a player also lets that mage's summons target the player.
        if (struck instanceof Player p && attacker instanceof MageEntity) {
            provoke(attacker.m_20148_(), p.m_20148_(), now);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        if (target == null) return;
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!mayTarget(event.getEntity(), target)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob golem)) return;
        if (golem.m_9236_().m_5776_()) return;
        LivingEntity target = golem.m_5448_();
        // Re-checked every tick, so a player target accepted earlier is dropped once its grudge
        // expires.
        if (target instanceof Player && !mayTarget(golem, target)) {
            golem.m_6710_(null);
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;
        // Attacks by non-summons or on non-players always pass, since mayTarget returns true for
        // them.
        if (!mayTarget(attacker, event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // PROVOKED is static and outlives the server, so both fields are reset to keep grudges and
        // sweep times from carrying into the next server.
        PROVOKED.clear();
        nextSweep = 0L;
    }
}
