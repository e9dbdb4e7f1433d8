/*
 * Keeps one server boss bar per Warden in a shared map keyed by the Warden's UUID. A bar is
 * created the first time any player starts tracking that Warden; players are added and removed as
 * tracking starts and stops. Each server tick its progress follows the Warden's health, and on
 * death the entry is removed from the map and the bar discarded.
 */
package com.allenia.goldswands.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shows a boss health bar for every Warden to each player tracking it.
 * The bar disappears on death.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class WardenBossBarEvents {

    /**
     * Keyed by UUID, so later tracking, tick and death events find the same bar again.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new ConcurrentHashMap<>();

    private static ServerBossEvent getOrCreate(Warden warden) {
        // computeIfAbsent creates at most one bar per UUID; the title is taken from the Warden's
        // name at creation and never updated afterwards.
        return BARS.computeIfAbsent(warden.m_20148_(), id -> new ServerBossEvent(
                warden.m_5446_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof Warden warden)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        getOrCreate(warden).m_6543_(player);
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        if (!(event.getTarget() instanceof Warden warden)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerBossEvent bar = BARS.get(warden.m_20148_());
        if (bar != null) bar.m_6539_(player);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        if (warden.m_9236_().f_46443_) return;
        ServerBossEvent bar = BARS.get(warden.m_20148_());
        if (bar == null) return; // no bar until a player has started tracking this Warden
        // Health divided by max health gives the 0..1 fraction; for example 250 of 500 shows a
        // half-full bar.
        bar.m_142711_(warden.m_21223_() / warden.m_21233_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        ServerBossEvent bar = BARS.remove(warden.m_20148_());
        if (bar != null) bar.m_7706_(); // vanish on death
    }

    @SubscribeEvent
    public static void onLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        if (event.getLevel().f_46443_) return;
        ServerBossEvent bar = BARS.remove(warden.m_20148_());
        if (bar != null) bar.m_7706_();
    }
}
