/*
 * Keeps one global cooldown speed and converts game ticks into a virtual timeline, where each
 * stretch of real time advances by the speed that was active then. Cooldowns are judged by the
 * virtual distance between cast time and now, so a speed change affects the time still remaining
 * and not ticks already elapsed. The speed and its breakpoint history are static and shared by
 * every player. Before that comparison, the base cooldown passes through a chain of scaling
 * layers, and some of them depend on scopes opened by callers such as the tomes.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.SpellCooldownAmulet;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.FalseGodState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public class CooldownSpeed {

    /**
     * One (real-tick, virtual-tick) snapshot of the speed in effect from {@code realTick} onward.
     * {@link #toVirtual} re-anchors on the most recent breakpoint at or before the queried tick, so
     * cooldown math after a change runs at the new speed without touching the past.
     */
    private record Breakpoint(long realTick, long virtualTick, int speed) {}

    /**
     * Seeded with a breakpoint at tick 0 and speed 1 so toVirtual always has an anchor. Entries
     * are appended after dropping any whose real tick is later than the new one, and toVirtual's
     * early break assumes their real ticks are in ascending order.
     */
    private static final List<Breakpoint> history = new ArrayList<>(List.of(new Breakpoint(0L, 0L, 1)));
    /**
     * volatile lets get() read without the lock; writes happen only inside the synchronized set.
     */
    private static volatile int speed = 1;

    /**
     * Updates the active speed. No-op if the new speed equals the current one, so repeated
     * calls don't pile up history entries.
     *
     * @param newSpeed clamped to {@code >= 1}
     * @param nowRealTick the real tick at which the change takes effect
     */
    public static synchronized void set(int newSpeed, long nowRealTick) {
        // Example: set(0, t) is treated as set(1, t).
        newSpeed = Math.max(1, newSpeed);
        if (newSpeed == speed) return;
        history.removeIf(bp -> bp.realTick() > nowRealTick);
        // The virtual anchor is computed before speed changes, so it uses the old segment's rate.
        // Example: from the seed, set(3, 100) adds (100, 100, 3); toVirtual(110) then gives 100 +
        // 10 × 3 = 130.
        history.add(new Breakpoint(nowRealTick, toVirtual(nowRealTick), newSpeed));
        speed = newSpeed;
    }

    public static int get() {
        return speed;
    }

    /**
     * Maps a real tick to virtual time using the breakpoint history. Ticks before every
     * recorded breakpoint fall back to the oldest one.
     */
    private static synchronized long toVirtual(long realTick) {
        // Walks forward keeping the last breakpoint whose real tick is at or before the query,
        // then extrapolates linearly from it at that breakpoint's speed.
        Breakpoint active = history.get(0);
        for (Breakpoint bp : history) {
            if (bp.realTick() > realTick) break;
            active = bp;
        }
        return active.virtualTick() + (realTick - active.realTick()) * active.speed();
    }

    /**
     * Cooldown-ready check for a player. Always ready while {@link FalseGodState},
     * {@link TrueWildMagicState} or {@link HermitFreeCastState} is active, or while the player has
     * the {@link ModEffects#REALITY_NO_COOLDOWN} effect; otherwise falls back to
     * {@link #isReady(long, long, int)}.
     */
    public static boolean isReady(Player player, long gameTime, long lastCastTime, int baseCooldownTicks) {
        // These overrides short-circuit before any virtual-time math, so no history lookup happens
        // while one applies.
        if (FalseGodState.isActive(player)) return true;
        if (TrueWildMagicState.isActive(player)) return true;
        if (HermitFreeCastState.isActive(player)) return true;
        if (player.m_21023_(ModEffects.REALITY_NO_COOLDOWN.get())) return true;

        return isReady(gameTime, lastCastTime, baseCooldownTicks);
    }

    /** Cooldown expiry on the virtual-time axis — stretched/compressed by the speed history. */
    public static boolean isReady(long gameTime, long lastCastTime, int baseCooldownTicks) {
        // Example with the history above and layers that leave 40 unchanged: a cast at 90 maps to
        // 90 and now at 110 maps to 130, so 40 ≥ 40 is ready after only 20 real ticks.
        return toVirtual(gameTime) - toVirtual(lastCastTime) >= scaled(baseCooldownTicks);
    }

    /** Remaining cooldown in virtual ticks, honouring the speed history. */
    public static long remainingTicks(long gameTime, long lastCastTime, int baseCooldownTicks) {
        // Clamped at 0, and counted in virtual ticks: at speed 3 the real wait is about a third of
        // this value.
        return Math.max(0L, scaled(baseCooldownTicks) - (toVirtual(gameTime) - toVirtual(lastCastTime)));
    }

    /**
     * Cooldown length after all scaling layers, applied in order:
     * <pre>SpellCooldownAmulet → ClericTomeState → ConquerorTomeState → VoidTomeState → DracosianTomeState → NoviceTomeState</pre>
     */
    private static int scaled(int baseCooldownTicks) {
        // The result depends on which tome scopes are open when this runs, which is why
        // ConquerorTomeItem opens its scope around both the cast and the remaining-time query.
        return com.allenia.goldswands.items.NoviceTomeState.scale(
                DracosianTomeState.scaleCooldown(
                        VoidTomeState.scaleCooldown(
                                ConquerorTomeState.scaleCooldown(
                                        ClericTomeState.scaleCooldown(
                                                SpellCooldownAmulet.scaleCooldown(baseCooldownTicks))))));
    }

    /** Variant for call sites that hold the absolute {@code cooldownEnd}; the last cast time is
     * taken as {@code cooldownEnd - baseCooldownTicks}. */
    public static boolean isReadyByEnd(long gameTime, long cooldownEnd, int baseCooldownTicks) {
        // The cast time is rebuilt from the unscaled base: an end of 200 with base 40 gives a cast
        // at 160, and readiness is then judged with the scaled cooldown.
        return isReady(gameTime, cooldownEnd - baseCooldownTicks, baseCooldownTicks);
    }

    public static long remainingTicksByEnd(long gameTime, long cooldownEnd, int baseCooldownTicks) {
        // Uses the same reconstruction of the cast time as isReadyByEnd.
        return remainingTicks(gameTime, cooldownEnd - baseCooldownTicks, baseCooldownTicks);
    }
}
