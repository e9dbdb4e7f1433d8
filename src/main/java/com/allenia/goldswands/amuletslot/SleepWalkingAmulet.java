/*
 * Counts how many ticks in a row each wearer has counted as asleep, which drives the
 * countsAsAsleep and countsAsDeepAsleep checks. onPlayerTick updates NIGHT_TICKS and resets a stat
 * for wearers every 20 ticks. onServerTick calls m_8878_ on each level with players once per 20
 * server ticks, and onLogout drops the player's counter.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class SleepWalkingAmulet {

    /** ~5 seconds into a sleep (100 ticks) counts as deep sleep. */
    private static final int DEEP_SLEEP_TICKS = 100;

    private SleepWalkingAmulet() {
    }

    /**
     * Ticks in a row per player UUID; a missing entry means zero.
     */
    private static final Map<UUID, Integer> NIGHT_TICKS = new HashMap<>();

    public static boolean isWearing(Player player) {
        return AmuletSlot.isWearing(player, ModItems.SLEEP_WALKING_AMULET.get());
    }

    /**
     * Counts as asleep at night in a dimension with skylight while wearing the amulet,
     * alive and not spectating — whether or not the player is in bed.
     */
    public static boolean countsAsAsleep(Player player) {
        return isWearing(player)
                && player.m_6084_()
                && !player.m_5833_()
                && player.m_9236_().m_6042_().f_63862_()
                && !player.m_9236_().m_46461_();
    }

    /** True once the player has counted as asleep for {@link #DEEP_SLEEP_TICKS} ticks in a row. */
    public static boolean countsAsDeepAsleep(Player player) {
        // The counter only rises while countsAsAsleep holds, so deep sleep begins on the 100th
        // straight tick and any break restarts the count.
        return countsAsAsleep(player)
                && NIGHT_TICKS.getOrDefault(player.m_20148_(), 0) >= DEEP_SLEEP_TICKS;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Counting only in the END phase, and never where m_5776_ is true, gives one increment per
        // tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        Player p = event.player;
        if (countsAsAsleep(p)) {
            NIGHT_TICKS.merge(p.m_20148_(), 1, Integer::sum);
        } else {
            // Removing the entry rather than zeroing it keeps the map small, and the next count
            // starts again at 1.
            NIGHT_TICKS.remove(p.m_20148_());
        }
        // Once a second, reset this custom stat for wearers.
        if (p.f_19797_ % 20 == 0 && p instanceof ServerPlayer sp && isWearing(sp)) {
            sp.m_7166_(Stats.f_12988_.m_12902_(Stats.f_12992_));
        }
    }

    /** Once a second, updates every level that has players in it. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the START phase of every 20th server tick.
        if (event.phase != TickEvent.Phase.START || event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            if (level.m_6907_().isEmpty()) {
                continue;
            }
            level.m_8878_();
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        NIGHT_TICKS.remove(event.getEntity().m_20148_());
    }
}
