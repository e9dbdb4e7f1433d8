/*
 * Tracks at most one weather-driven acid effect per level. start records an end tick and the
 * caster for a level. On each END-phase server tick, while the end tick lies ahead and m_46471_
 * holds, every non-caster player for whom m_45527_ holds at their position gets an unlimited Acid
 * Burns grant. That grant is revoked once m_45527_ stops holding. The affected set remembers who
 * holds the grant, so grant and revoke fire only on changes. Expiry, replacement, logout and
 * dimension change all revoke through that set.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidTomeWeatherEvents {

    /**
     * One source key is shared by every grant and revoke in this class.
     */
    private static final String SOURCE_KEY = "acid_tome_passive_rain";

    /**
     * endTick and casterUuid are fixed per activation; only the affected set changes.
     */
    private static final class Active {
        final long endTick;
        final UUID casterUuid;
        final Set<UUID> affected = new HashSet<>();
        Active(long endTick, UUID casterUuid) {
            this.endTick = endTick;
            this.casterUuid = casterUuid;
        }
    }

    /**
     * Keyed by level, so a second start in the same level replaces the first rather than running
     * beside it.
     */
    private static final Map<ServerLevel, Active> ACTIVE = new HashMap<>();

    public static void start(ServerLevel level, long now, int durationTicks, Player caster) {
        Active replaced = ACTIVE.get(level);
        Active fresh = new Active(now + durationTicks, caster.m_20148_());
        if (replaced != null) {
            // Carries over who already holds the grant; without it the new activation would grant
            // them again and could not revoke the old grants.
            fresh.affected.addAll(replaced.affected);
            // The new caster is skipped by the tick loop, so a grant they got from the old
            // activation is revoked here rather than left running.
            if (fresh.affected.remove(caster.m_20148_())) {
                ModEffectStacking.revoke(caster, SOURCE_KEY, ModEffects.ACID_BURNS.get());
            }
        }
        ACTIVE.put(level, fresh);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the player from every activation and revokes once if any of them listed the
        // player.
        releaseEverywhere(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        releaseEverywhere(event.getEntity());
    }

    /** Defensive: never carry a passive Acid Burns instance into a fresh login session. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Runs unconditionally, even when no activation lists the player.
        ModEffectStacking.revoke(event.getEntity(), SOURCE_KEY, ModEffects.ACID_BURNS.get());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears the map without revoking; grants still held are removed by the revoke in onLogin
        // on a later login.
        ACTIVE.clear();
    }

    private static void releaseEverywhere(Player player) {
        boolean wasAffected = false;
        for (Active active : ACTIVE.values()) {
            // Every level's activation is checked, not just the level the player is in now.
            if (active.affected.remove(player.m_20148_())) wasAffected = true;
        }
        if (wasAffected) {
            ModEffectStacking.revoke(player, SOURCE_KEY, ModEffects.ACID_BURNS.get());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;

        ACTIVE.entrySet().removeIf(entry -> {
            ServerLevel level = entry.getKey();
            Active active = entry.getValue();
            long now = level.m_46467_();

            // Ends on whichever comes first, the end tick or m_46471_ returning false; started at
            // 1000 for 600 ticks, it lasts until tick 1600 at most.
            if (now >= active.endTick || !level.m_46471_()) {
                revokeAll(level, active);
                return true;
            }

            // Only the level's players are checked, and the caster is skipped on every pass.
            for (Player player : level.m_6907_()) {
                if (player.m_20148_().equals(active.casterUuid)) continue;
                UUID uuid = player.m_20148_();
                // Re-evaluated every tick, so a player moving between positions where m_45527_
                // differs is granted and revoked at each change.
                boolean eligible = level.m_45527_(player.m_20183_());
                boolean currentlyAffected = active.affected.contains(uuid);
                if (eligible && !currentlyAffected) {
                    ModEffectStacking.grant(player, SOURCE_KEY,
                            new MobEffectInstance(ModEffects.ACID_BURNS.get(), -1, 0));
                    active.affected.add(uuid);
                } else if (!eligible && currentlyAffected) {
                    ModEffectStacking.revoke(player, SOURCE_KEY, ModEffects.ACID_BURNS.get());
                    active.affected.remove(uuid);
                }
            }
            return false;
        });
    }

    /**
     * The affected set itself is not cleared, since the caller removes the whole entry right
     * after.
     */
    private static void revokeAll(ServerLevel level, Active active) {
        if (active.affected.isEmpty()) return;
        for (UUID uuid : active.affected) {
            // Looked up by UUID through m_7654_().m_6846_(); a null result skips that player.
            Player player = level.m_7654_().m_6846_().m_11259_(uuid);
            if (player != null) {
                ModEffectStacking.revoke(player, SOURCE_KEY, ModEffects.ACID_BURNS.get());
            }
        }
    }
}
