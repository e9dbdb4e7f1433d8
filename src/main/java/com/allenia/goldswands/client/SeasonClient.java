/*
 * Keeps the client's copy of the season state and runs the New Year countdown. apply() copies each
 * server update into SeasonState and arms nextNewYearMillis only when New Year turns on, and
 * onLogout clears both. onClientTick then compares that target with the wall clock every tick. It
 * shows one title per second for the last ten seconds, and at zero it sends NewYearReachedPacket
 * and re-arms for the next year. SeasonCountdownOverlay reads nextNewYearMillis, countdownText()
 * and GOLD, so a target of 0 also hides that overlay.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.NewYearReachedPacket;
import com.allenia.goldswands.season.SeasonState;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of the season state: applies the state received from the
 * server and runs the New Year countdown (the last ten seconds as titles with
 * a tick sound, then the Happy New Year title and a notice to the server).
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeasonClient {
    private SeasonClient() {}

    /** Epoch-ms of the next Jan 1 00:00 in the local time zone (0 = none). */
    static long nextNewYearMillis = 0L;
    /** Last second we showed a countdown title for, so each second fires once. */
    private static long lastTitleSecond = -1L;

    /** Applies the season state received from the server. */
    public static void apply(boolean holiday, boolean newYears, List<ResourceLocation> snowBiomeIds) {
        // An identity-based set matches Biome instances by reference, so lookups must use the same
        // objects the registry returns.
        Set<Biome> biomes = Collections.newSetFromMap(new IdentityHashMap<>());
        // With no connection the loop is skipped and the snow-biome set is replaced by an empty
        // one, not left as it was.
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn != null) {
            Registry<Biome> registry = conn.m_105152_().m_175515_(Registries.f_256952_);
            for (ResourceLocation id : snowBiomeIds) {
                // Ids the registry doesn't know give null and are dropped without notice.
                Biome b = registry.m_7745_(id);
                if (b != null) biomes.add(b);
            }
        }
        SeasonState.clientSnowBiomes = biomes;
        SeasonState.clientHoliday = holiday;
        // Arms the target only when New Year switches from off to on, so a repeat update with
        // newYears still true keeps the running target.
        if (newYears && !SeasonState.clientNewYears) nextNewYearMillis = nextNewYear(ZonedDateTime.now());
        if (!newYears) nextNewYearMillis = 0L;
        SeasonState.clientNewYears = newYears;
    }

    /**
     * Midnight at the start of 1 January of the year after now's year, in now's own time zone, as
     * epoch milliseconds.
     */
    private static long nextNewYear(ZonedDateTime now) {
        return LocalDate.of(now.getYear() + 1, 1, 1).atStartOfDay(now.getZone()).toInstant().toEpochMilli();
    }

    /** Clear on logout so a reconnect starts clean. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SeasonState.clientHoliday = false;
        SeasonState.clientNewYears = false;
        SeasonState.clientSnowBiomes = Set.of();
        nextNewYearMillis = 0L;
    }

    /**
     * Drives the New Year countdown: each second of the final 10 s shows the
     * number as a title with a tick sound (higher pitch for the last 3 s), and
     * reaching zero shows the Happy New Year title, plays a sound, notifies the
     * server and arms the next year.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // A zero target means the countdown is off, so nothing runs until apply() or the zero
        // branch below sets one.
        if (!SeasonState.clientNewYears || nextNewYearMillis == 0L) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return; // only count down while the player is in-game

        long now = System.currentTimeMillis();
        long left = nextNewYearMillis - now;
        // Fires once, because the next year is armed before returning. If the client was away past
        // midnight, this shows late on the first tick back.
        if (left <= 0) {
            mc.f_91065_.m_168684_(5, 80, 30);
            mc.f_91065_.m_168714_(Component.m_237113_("Happy New Year!")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            // The year is read after midnight has passed, so it shows the year just begun.
            mc.f_91065_.m_168711_(Component.m_237113_(String.valueOf(ZonedDateTime.now().getYear()))
                    .m_130940_(ChatFormatting.YELLOW));
            mc.f_91074_.m_5496_(SoundEvents.f_12275_, 1f, 1f);
            ModNetwork.CHANNEL.sendToServer(new NewYearReachedPacket());
            // Arm the following year.
            nextNewYearMillis = nextNewYear(ZonedDateTime.now());
            lastTitleSecond = -1L;
            return;
        }
        // Rounding up keeps the title from reading 0 before the zero branch. 9,001 ms gives
        // (9001+999)/1000 = 10 and 1 ms gives 1, so titles run 10 down to 1. 10,001 ms gives 11,
        // which is not shown.
        long secs = (left + 999) / 1000; // whole seconds remaining, rounded up
        // lastTitleSecond stops the roughly twenty ticks within one second from repeating the
        // title and sound.
        if (secs <= 10 && secs != lastTitleSecond) {
            lastTitleSecond = secs;
            mc.f_91065_.m_168684_(0, 22, 4);
            mc.f_91065_.m_168714_(Component.m_237113_(String.valueOf(secs))
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            // An empty subtitle replaces any subtitle left over from an earlier title.
            mc.f_91065_.m_168711_(Component.m_237119_());
            // higher pitch for the last three seconds
            mc.f_91074_.m_5496_(SoundEvents.f_12210_.m_203334_(), 1f, secs <= 3 ? 2f : 1f);
        }
    }

    /** @return "New Year in 1d 09:05:03" / "Happy New Year <year>!" on Jan 1. */
    static String countdownText() {
        ZonedDateTime now = ZonedDateTime.now();
        // On 1 January the greeting is returned for the whole day, whatever nextNewYearMillis
        // holds.
        if (now.getMonthValue() == 1 && now.getDayOfMonth() == 1) {
            return "Happy New Year " + now.getYear() + "!";
        }
        // Clamped at 0 so a target that has just passed shows 00:00:00, not negative numbers.
        // Integer division turns milliseconds into whole seconds.
        long left = Math.max(0L, nextNewYearMillis - System.currentTimeMillis()) / 1000;
        // Example: left = 119,103 s gives d = 1, h = 33 % 24 = 9, m = 1,985 % 60 = 5 and s = 3, so
        // the text is "New Year in 1d 09:05:03". The day part is left out when d is 0.
        long d = left / 86400;
        long h = (left / 3600) % 24;
        long m = (left / 60) % 60;
        long s = left % 60;
        String clock = String.format("%02d:%02d:%02d", h, m, s);
        return "New Year in " + (d > 0 ? d + "d " : "") + clock;
    }

    /** Gold text colour (ARGB) of the countdown. */
    static final int GOLD = 0xFFFFC94A;
}
