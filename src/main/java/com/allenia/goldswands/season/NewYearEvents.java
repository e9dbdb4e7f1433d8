/*
 * Runs the New Year celebration: `reached`, called from elsewhere, checks that the season is on
 * and that the real clock is near a year turning in some time zone. It then records the player and
 * year in CELEBRATED, starts a fireworks show and awards an advancement. Running shows are kept in
 * SHOWS as ticks left per player id, and the server tick counts them down and launches a random
 * rocket near the player every few ticks. Both maps are plain static state touched from
 * server-thread calls, and `reset` clears only the shows.
 */
package com.allenia.goldswands.season;

import com.allenia.goldswands.advancement.ModAdvancements;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * New Year: while the season is on, a player who reaches the new year gets the
 * {@code happy_new_year} advancement and a fireworks show around them, once per
 * player and year.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class NewYearEvents {

    /**
     * Only static members; no instances are made.
     */
    private NewYearEvents() {
    }

    /** Length of a fireworks show in ticks. */
    private static final int SHOW_TICKS = 600;
    /** One rocket every this many ticks. */
    private static final int ROCKET_EVERY = 4;
    /**
     * The ring in `launch` uses its own numbers, 2 to 7 blocks out, rather than this field.
     */
    private static final double SHOW_RADIUS = 7.0;

    /** Ticks left in each running show, by player id. */
    private static final Map<UUID, Integer> SHOWS = new HashMap<>();

    /** "uuid|year" keys of celebrations already held. */
    private static final Set<String> CELEBRATED = new HashSet<>();

    /** Stops all running shows. */
    static void reset() {
        // CELEBRATED is kept, so toggling the season does not let a player celebrate the same year
        // twice.
        SHOWS.clear();
    }

    /** Celebrates the new year for the player, if the season is on, the current
     *  time is close to a year turning and this player has not celebrated that
     *  year yet. */
    public static void reached(ServerPlayer player) {
        if (!SeasonState.newYears()) {
            return;
        }
        // Uses the machine clock, not game time, so the celebration follows real midnight.
        Integer year = plausibleYear(Instant.now());
        if (year == null
                || !CELEBRATED.add(player.m_20148_() + "|" + year)) {
            return;
        }
        // Put replaces any running show for this player with a fresh full-length one.
        SHOWS.put(player.m_20148_(), SHOW_TICKS);
        ModAdvancements.award(player, "happy_new_year", "done");
    }

    // ------------------------------------------------------------------------
    // Fireworks shows
    // ------------------------------------------------------------------------

    /**
     * The year that has just begun somewhere on Earth at {@code now}, or
     * {@code null} if no 1 January midnight in any time zone is near enough.
     */
    private static Integer plausibleYear(Instant now) {
        // The UTC year and the next one are tried: late in December UTC, zones ahead of UTC have
        // already reached the next year.
        int y = now.atZone(ZoneOffset.UTC).getYear();
        for (int year = y; year <= y + 1; year++) {
            Instant utcMidnight = LocalDate.of(year, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant();
            // Time zones run from UTC+14 to UTC-12; two minutes of grace either side.
            Instant earliest = utcMidnight.minus(Duration.ofHours(14)).minus(Duration.ofMinutes(2));
            Instant latest = utcMidnight.plus(Duration.ofHours(12)).plus(Duration.ofMinutes(2));
            // Both ends are inclusive; an instant more than 12 h 02 min after the UTC midnight and
            // more than 14 h 02 min before the next one falls outside both windows and gives null.
            if (!now.isBefore(earliest) && !now.isAfter(latest)) {
                return year;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ends at once when there are no shows, which is the usual case.
        if (event.phase != TickEvent.Phase.END || SHOWS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> it = SHOWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // A show ends early when its player is no longer on the server.
            ServerPlayer p = event.getServer().m_6846_().m_11259_(e.getKey());
            int left = e.getValue() - 1;
            // The count is decremented before the check, so a 600-tick show ends on its 600th
            // tick.
            if (p == null || left <= 0) {
                it.remove();
                continue;
            }
            e.setValue(left);
            // Rockets launch while the count is 596, 592, down to 4, which is 149 rockets for a
            // full show.
            if (left % ROCKET_EVERY == 0) {
                // Each rocket goes into the player's current level, so the show follows the player
                // between dimensions.
                launch(p.m_284548_(), p);
            }
        }
    }

    private static void launch(ServerLevel level, ServerPlayer p) {
        RandomSource r = level.f_46441_;
        // A random angle and a distance of 2 to 7 blocks put the rocket on a ring around the
        // player, 0.5 above the player's height.
        double a = r.m_188500_() * Math.PI * 2.0;
        double d = 2.0 + r.m_188500_() * 5.0;
        ItemStack rocket = randomRocket(r);
        net.minecraft.world.entity.projectile.FireworkRocketEntity e =
                new net.minecraft.world.entity.projectile.FireworkRocketEntity(
                        level, p.m_20185_() + Math.cos(a) * d, p.m_20186_() + 0.5, p.m_20189_() + Math.sin(a) * d, rocket);
        level.m_7967_(e);
    }

    // ------------------------------------------------------------------------
    // Random rockets
    // ------------------------------------------------------------------------

    /** Bright firework colours. */
    private static final int[] PALETTE = {
            0xFF3B3B, 0xFF9F1C, 0xFFE14D, 0x4DFF88, 0x3BD6FF, 0x4D6BFF,
            0xB04DFF, 0xFF5CC8, 0xFFFFFF, 0xFFD700, 0xC0C0C0, 0x7FFFD4
    };

    /**
     * Builds one burst in the usual firework explosion tag layout: shape 0 to 4, 2 to 4 colours, 1
     * or 2 fade colours, and coin flips for flicker and trail.
     */
    public static CompoundTag randomExplosion(RandomSource r) {
        CompoundTag ex = new CompoundTag();
        ex.m_128344_("Type", (byte) r.m_188503_(5));
        ex.m_128385_("Colors", colors(r, 2 + r.m_188503_(3)));
        ex.m_128385_("FadeColors", colors(r, 1 + r.m_188503_(2)));
        ex.m_128379_("Flicker", r.m_188499_());
        ex.m_128379_("Trail", r.m_188499_());
        return ex;
    }

    /**
     * Colours are drawn with repeats allowed, so a burst can list the same colour twice.
     */
    private static int[] colors(RandomSource r, int n) {
        int[] c = new int[n];
        for (int i = 0; i < n; i++) {
            c[i] = PALETTE[r.m_188503_(PALETTE.length)];
        }
        return c;
    }

    /**
     * Flight 1 or 2 sets how high the rocket rises before it bursts; each burst is rolled
     * independently from the same random source.
     */
    public static ItemStack randomRocket(RandomSource r) {
        ItemStack rocket = new ItemStack(Items.f_42688_);
        CompoundTag fw = rocket.m_41698_("Fireworks");
        fw.m_128344_("Flight", (byte) (1 + r.m_188503_(2)));
        ListTag list = new ListTag();
        int n = 1 + r.m_188503_(3); // 1-3 bursts per rocket
        for (int i = 0; i < n; i++) {
            list.add(randomExplosion(r));
        }
        fw.m_128365_("Explosions", list);
        return rocket;
    }
}
