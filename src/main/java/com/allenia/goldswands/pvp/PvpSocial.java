/*
 * Holds two static in-memory tables used by the PvP rules: pending requests keyed by kind, sender
 * and recipient with an expiry tick, and active duels kept as a symmetric map from each player to
 * the other. request creates entries, hasRequest checks them and takeRequest consumes them, with
 * expiry enforced lazily on lookup; clearRequestsInvolving drops a leaving player's requests.
 * startDuel and endDuel keep the duel map symmetric, and clearAll empties both tables. buttons and
 * name build chat text for these requests.
 */
package com.allenia.goldswands.pvp;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Temporary social state for the PvP rules: in-flight alliance/duel requests (they expire) and
 * active duel pairs. In-memory only — pending requests and a running duel do not survive a
 * server restart.
 */
public final class PvpSocial {

    private PvpSocial() {}

    /** Requests expire after one minute. */
    public static final int REQUEST_TICKS = 20 * 60;

    public enum Kind { ALLIANCE, DUEL }

    /**
     * Record equality uses all three fields, so each kind and direction is a separate entry: A
     * asking B and B asking A are two requests.
     */
    private record Request(Kind kind, UUID from, UUID to) {}

    /**
     * Value is the last server tick on which the request is live; entries stay until looked up
     * after expiry, taken or cleared.
     */
    private static final Map<Request, Integer> REQUESTS = new HashMap<>();

    /** Record a request from {@code from} to {@code to}, live for {@link #REQUEST_TICKS}. */
    public static void request(MinecraftServer server, Kind kind, UUID from, UUID to) {
        // Re-sending the same request overwrites the expiry and restarts the window; sent at tick
        // 500, it stays live through tick 1700.
        REQUESTS.put(new Request(kind, from, to), server.m_129921_() + REQUEST_TICKS);
    }

    /** Is there a live (non-expired) request of this kind, from→to? */
    public static boolean hasRequest(MinecraftServer server, Kind kind, UUID from, UUID to) {
        Request r = new Request(kind, from, to);
        Integer expires = REQUESTS.get(r);
        if (expires == null) return false;
        // Strictly greater, so a request expiring at 1700 is live at 1700 and dead at 1701; a dead
        // entry is deleted by this check.
        if (server.m_129921_() > expires) {
            REQUESTS.remove(r);
            return false;
        }
        return true;
    }

    /** Consume the request; returns whether it was live. */
    public static boolean takeRequest(MinecraftServer server, Kind kind, UUID from, UUID to) {
        boolean live = hasRequest(server, kind, from, to);
        // The entry is removed whether it was live or expired, so a failed take also clears it.
        REQUESTS.remove(new Request(kind, from, to));
        return live;
    }

    /** Requests die with their participants (logout). */
    public static void clearRequestsInvolving(UUID player) {
        REQUESTS.keySet().removeIf(r -> r.from().equals(player) || r.to().equals(player));
    }

    // --- Active duels: in-memory only ---

    private static final Map<UUID, UUID> DUELS = new HashMap<>();

    /** Both players enter a 1v1 with each other. */
    public static void startDuel(UUID a, UUID b) {
        // Storing both directions lets inDuel, opponentOf and endDuel work from either player.
        DUELS.put(a, b);
        DUELS.put(b, a);
        // Pending duel requests involving either player lapse.
        REQUESTS.keySet().removeIf(r -> r.kind() == Kind.DUEL
                && (r.from().equals(a) || r.to().equals(a)
                    || r.from().equals(b) || r.to().equals(b)));
    }

    @Nullable
    public static UUID opponentOf(UUID player) {
        return DUELS.get(player);
    }

    public static boolean inDuel(UUID player) {
        return DUELS.containsKey(player);
    }

    public static boolean areDueling(UUID a, UUID b) {
        // A player not in a duel maps to null, which never equals a real UUID, so this is false.
        return Objects.equals(DUELS.get(a), b);
    }

    /** End a duel; returns the opponent, or null. */
    @Nullable
    public static UUID endDuel(UUID player) {
        UUID other = DUELS.remove(player);
        // Removing the reverse entry keeps the map symmetric; a second call for either player then
        // returns null.
        if (other != null) DUELS.remove(other);
        return other;
    }

    /** Drop all requests and duels. */
    public static void clearAll() {
        REQUESTS.clear();
        DUELS.clear();
    }

    /**
     * The shared two-button chat prompt: clickable green [Accept] and red [Deny] that run the
     * given commands.
     */
    public static MutableComponent buttons(String acceptCommand, String denyCommand) {
        // Each button's hover text shows the exact command its click runs.
        return Component.m_237113_("[Accept]").m_130938_(s -> s
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, acceptCommand))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_, Component.m_237113_(acceptCommand))))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237113_("[Deny]").m_130938_(s -> s
                        .m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, denyCommand))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_, Component.m_237113_(denyCommand)))));
    }

    /** A player's profile name. */
    public static String name(ServerPlayer player) {
        return player.m_36316_().getName();
    }
}
