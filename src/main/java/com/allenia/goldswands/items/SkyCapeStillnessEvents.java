/*
 * Tracks, per player, how long they have worn the Sky Cape in the chest slot without drifting from
 * the spot where their timer began, and awards the advancement after 36000 ticks. One map entry
 * per player UUID holds the anchor position and the tick count. Each player tick either drops the
 * entry, restarts it at the current position, or advances it by one. Action-bar messages appear
 * only after five seconds of progress.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side holder for {@code gohan_do_they_see_the_fit}: wear the Sky Cape
 * in the chest slot for 30 minutes while standing roughly still. Taking the
 * cape off or moving resets the timer.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SkyCapeStillnessEvents {

    /** 30 standing-still minutes. */
    private static final int REQUIRED_TICKS = 30 * 60 * 20;

    /** Movement tolerance in blocks; compared squared against the anchor. */
    private static final double STILL_RADIUS = 0.15;

    /** Ticks of stillness before progress is shown. */
    private static final int SHOW_AFTER_TICKS = 5 * 20;

    private static final String ADVANCEMENT = "gohan_do_they_see_the_fit";

    /**
     * The anchor is fixed when the timer starts, so slow drift adds up: once the player is more
     * than 0.15 blocks from it in total, the timer resets, even if each step was tiny.
     */
    private record Stillness(Vec3 anchor, int ticks) {}

    private static final Map<UUID, Stillness> STILL = new HashMap<>();

    private SkyCapeStillnessEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;
        // Players who already have the advancement are skipped and their entry is discarded, so
        // the map only holds players still working toward it.
        if (ModAdvancements.isDoneCached(player, ADVANCEMENT)) {
            STILL.remove(player.m_20148_());
            return;
        }

        Stillness current = STILL.get(player.m_20148_());
        boolean wearing = player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.SKY_CAPE.get());
        if (!wearing) {
            if (current != null) {
                STILL.remove(player.m_20148_());
                // Announce only once progress has been shown.
                if (current.ticks() >= SHOW_AFTER_TICKS) {
                    actionBar(player, "\u00A77Sky Cape removed - stillness timer reset");
                }
            }
            return;
        }

        Vec3 pos = player.m_20182_();
        // Compares squared distance against 0.15² = 0.0225. The first tick with the cape on only
        // sets the anchor, with 0 ticks.
        if (current == null || current.anchor().m_82557_(pos) > STILL_RADIUS * STILL_RADIUS) {
            // Moved (or just put the cape on): arm the timer here.
            if (current != null && current.ticks() >= SHOW_AFTER_TICKS) {
                actionBar(player, "\u00A77You moved - stillness timer reset");
            }
            STILL.put(player.m_20148_(), new Stillness(pos, 0));
            return;
        }

        int ticks = current.ticks() + 1;
        STILL.put(player.m_20148_(), new Stillness(current.anchor(), ticks));
        // At 36000 ticks (30 × 60 × 20) the award is given and the entry is removed.
        if (ticks >= REQUIRED_TICKS) {
            ModAdvancements.award(player, ADVANCEMENT, "stood_still_in_the_cape");
            STILL.remove(player.m_20148_());
            return;
        }
        // Shows progress once per second after 100 ticks; for example, 1260 ticks is 63 seconds,
        // shown as 1:03.
        if (ticks >= SHOW_AFTER_TICKS && ticks % 20 == 0) {
            int seconds = ticks / 20;
            actionBar(player, String.format("\u00A7bStanding still: \u00A7f%d:%02d \u00A77/ 30:00",
                    seconds / 60, seconds % 60));
        }
    }

    private static void actionBar(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Removing the entry means a returning player starts from a new anchor at 0 ticks.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out resets progress.
        STILL.remove(event.getEntity().m_20148_());
    }
}
