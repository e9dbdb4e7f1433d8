/*
 * Keeps, for each player in the arena, the raw amount from LivingHurtEvent and then a snapshot of
 * the hit that landed at LivingDamageEvent, in two concurrent maps keyed by UUID. Forge fires the
 * hurt event before the damage event, so RAW is normally filled when onDamage reads it; if it is
 * not, the raw value falls back to the dealt amount. On a death that is not canceled, onDeath
 * removes both entries and reports the snapshot if it is at most one tick old; otherwise it
 * reports the death source with a note that no hit landed. Each report goes to the server log at
 * warn level and to the dead player as gray chat.
 */
package com.allenia.goldswands.raid;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Traces player deaths inside the raid arena: logs the last damage hit that landed
 * (type / raw amount / post-reduction / who / when), or that no hit landed that tick,
 * to the server log and to the dead player's own chat.
 *
 * Pure observer: never cancels or modifies anything.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class RaidDeathTrace {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The most recent damage event that actually landed for a player. */
    private record Hit(String type, float raw, float dealt, String direct, String causer,
                       float hp, float absorption, long tick) {}

    /**
     * One Hit per player, replaced by every later landed hit; an entry stays until that player has
     * an arena death that is not canceled.
     */
    private static final Map<UUID, Hit> LAST = new ConcurrentHashMap<>();
    /** Raw (pre-armor/enchant/effect) amount captured at LivingHurtEvent, keyed by player. */
    private static final Map<UUID, Float> RAW = new ConcurrentHashMap<>();

    private RaidDeathTrace() {}

    /**
     * Anything that is not a ServerPlayer is rejected first, which is what lets every handler cast
     * to ServerPlayer; the level's m_46472_() value is then compared by reference with
     * RaidManager.ARENA.
     */
    private static boolean inArena(Entity e) {
        return e instanceof ServerPlayer && e.m_9236_().m_46472_() == RaidManager.ARENA;
    }

    /**
     * Runs last among hurt listeners, so the stored amount reflects their changes but comes before
     * the damage event's reductions. Every later hurt event for the player overwrites it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (!inArena(event.getEntity())) return;
        RAW.put(event.getEntity().m_20148_(), event.getAmount());
    }

    /** LOWEST so this is the amount the player actually takes. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!inArena(event.getEntity())) return;
        ServerPlayer p = (ServerPlayer) event.getEntity();
        DamageSource s = event.getSource();
        // The type string is the registry key from m_269150_().m_203543_() when one is present,
        // else m_19385_(). hp and absorption are read as they stand when this event fires. The
        // tick is kept for the freshness test in onDeath.
        LAST.put(p.m_20148_(), new Hit(
                s.m_269150_().m_203543_()
                 .map(k -> k.m_135782_().toString()).orElse(s.m_19385_()),
                RAW.getOrDefault(p.m_20148_(), event.getAmount()),
                event.getAmount(),
                name(s.m_7640_()),
                name(s.m_7639_()),
                p.m_21223_(),
                p.m_6103_(),
                p.m_9236_().m_46467_()));
    }

    /** LOWEST so other handlers have had their chance to cancel. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Other LOWEST listeners may run after this one, so the cancel check only covers handlers
        // that ran earlier.
        if (event.isCanceled()) return;
        if (!inArena(event.getEntity())) return;
        ServerPlayer p = (ServerPlayer) event.getEntity();
        DamageSource s = event.getSource();
        // Both entries are removed, so an old hit cannot be reported for a later death and the
        // maps do not keep dead players' entries.
        Hit h = LAST.remove(p.m_20148_());
        RAW.remove(p.m_20148_());
        String killType = s.m_269150_().m_203543_()
                .map(k -> k.m_135782_().toString()).orElse(s.m_19385_());

        String line;
        // Difference of at most one tick: for a hit recorded at tick 1000, a death at 1000 or 1001
        // uses the snapshot, and a death at 1002 takes the else branch.
        if (h != null && p.m_9236_().m_46467_() - h.tick() <= 1) {
            line = String.format("killed by %s: %.1f damage (%.1f before armor/effects) from %s (caused by %s); had %.1f health + %.1f absorption",
                    h.type(), h.dealt(), h.raw(), h.direct(), h.causer(), h.hp(), h.absorption());
        } else {
            // No damage hit landed this tick - a lethal path that bypassed
            // LivingDamageEvent (e.g. health set to 0 directly).
            line = String.format("killed by %s with NO damage hit landing that tick (health set to 0 directly?) - direct %s, caused by %s",
                    killType, name(s.m_7640_()), name(s.m_7639_()));
        }

        // The player name comes from m_36316_(), the same source name() uses for players.
        LOGGER.warn("[RaidDeath] {} {}", p.m_36316_().getName(), line);
        p.m_213846_(Component.m_237113_("[Raid death trace] " + line)
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Null gives "nothing"; otherwise every "entity." is cut from m_6095_().m_20675_(), so a
     * string like entity.minecraft.zombie becomes minecraft.zombie, and for a ServerPlayer a space
     * and its name are appended.
     */
    private static String name(Entity e) {
        return e == null ? "nothing"
                : e.m_6095_().m_20675_().replace("entity.", "")
                  + (e instanceof ServerPlayer sp ? " " + sp.m_36316_().getName() : "");
    }
}
