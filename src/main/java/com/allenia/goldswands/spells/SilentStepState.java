/*
 * The server keeps the absolute end time in the entity's persistent NBT. Clients keep CLIENT_END,
 * keyed by network entity id and filled by setClientEnd from SyncSilentStepPacket. start writes
 * and broadcasts the end time. StartTracking and login resend it to players who need it while it
 * is still active. isActive reads the side's own source and also requires the entity's silent
 * flag, which start does not set itself. The game-event handler cancels tagged events whenever
 * isActive is true.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncSilentStepPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * "Silent Step" — for a period, game events in the {@code GameEventTags.f_144303_} tag caused by a
 * silent-flagged entity are cancelled. The end time is stored in the entity's persistent data on the
 * server and synced to clients via {@link SyncSilentStepPacket}.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SilentStepState {

    /** NBT key storing the game-time (ticks) the silence ends at. */
    private static final String END_TAG = "goldswands_silent_step_end";

    /** Game-time end per entity id, synced from the server. */
    private static final Map<Integer, Long> CLIENT_END = new ConcurrentHashMap<>();

    private SilentStepState() {}

    /** Make {@code entity} silent for {@code durationTicks} game ticks. */
    public static void start(Entity entity, int durationTicks) {
        // Calls on the client side do nothing; only the server writes the end time.
        if (entity.m_9236_().m_5776_()) return;
        // The end is absolute game time and is not scaled here.
        long end = entity.m_9236_().m_46467_() + durationTicks;
        entity.getPersistentData().m_128356_(END_TAG, end);
        // Sent to every player tracking the entity, and to the entity itself when it is a player.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            new SyncSilentStepPacket(entity.m_19879_(), end));
    }

    /** Client side: record the synced end time for an entity. */
    public static void setClientEnd(int entityId, long end) {
        // Keyed by numeric entity id; stale entries are removed only when isActive finds them
        // expired.
        CLIENT_END.put(entityId, end);
    }

    /** Whether Silent Step is currently active for this entity. */
    public static boolean isActive(Entity entity) {
        if (!entity.m_20145_()) return false; // only entities flagged silent count
        long now = entity.m_9236_().m_46467_();
        if (entity.m_9236_().m_5776_()) {
            Long end = CLIENT_END.get(entity.m_19879_());
            if (end == null) return false;
            // An end equal to now already counts as expired, matching the server's end > now test.
            if (end <= now) {
                CLIENT_END.remove(entity.m_19879_()); // expired
                return false;
            }
            return true;
        }
        // A missing tag reads as 0, so an entity that was never started is inactive at any
        // positive game time.
        return entity.getPersistentData().m_128454_(END_TAG) > now;
    }

    /** Cancel tagged game events caused by an entity under Silent Step. */
    @SubscribeEvent
    public static void onVanillaGameEvent(VanillaGameEvent event) {
        Entity cause = event.getCause();
        // Events with no cause, or outside the tag, are never cancelled.
        if (cause == null || !event.getVanillaEvent().m_204528_(GameEventTags.f_144303_)) return;
        if (isActive(cause)) event.setCanceled(true);
    }

    /** Server: a tracking player needs to learn about another entity's active Silent Step. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;
        Entity target = event.getTarget();
        // Nothing is sent when the tag is missing (read as 0) or already past.
        long end = target.getPersistentData().m_128454_(END_TAG);
        if (end > target.m_9236_().m_46467_()) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new SyncSilentStepPacket(target.m_19879_(), end));
        }
    }

    /** Server: send a logging-in player their own still-active Silent Step end time. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Covers a window still open from before logout, since the end time lives in persistent
        // data.
        long end = player.getPersistentData().m_128454_(END_TAG);
        if (end > player.m_9236_().m_46467_()) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncSilentStepPacket(player.m_19879_(), end));
        }
    }
}
