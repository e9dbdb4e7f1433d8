/*
 * Keeps two static scopes, one for a wand cast and one for other wand use, and answers from
 * whichever is set whether an entity's damage and effect durations are doubled. Each scope must be
 * closed with its matching end call, because the fields are shared and nothing else clears them.
 * When both scopes are set, the cast scope takes precedence. armElementalMana can also open the
 * cast scope, and it separately records that the cast used elemental mana.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.CursedSteelArmorEvents;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Cursed steel: while a qualifying player casts a spell or otherwise uses a wand, their
 * damage and effect durations are doubled.
 *
 * <p>Two modes. A wand CAST is scoped with {@link #beginCast}/{@link #endCast}; any other
 * wand use is scoped with {@link #beginWandUse}/{@link #endWandUse}. */
public final class CursedSteelState {

    private CursedSteelState() {}

    public static final float DAMAGE_MULTIPLIER = 2.0f;
    public static final int DURATION_MULTIPLIER = 2;

    /** Qualifying player mid spell-cast (set by {@link #beginCast} or
     * {@link #armElementalMana}, cleared by {@link #endCast}). */
    @Nullable
    private static Player caster = null;

    /** Compressed-mana-amulet wearer mid wand use that is not a cast (set/cleared by
     * {@link #beginWandUse}/{@link #endWandUse}). */
    @Nullable
    private static Player wandUser = null;

    /** Scope a non-cast wand use to {@code player}; only a compressed-mana-amulet wearer is
     * tracked. No-op client-side; pair with {@link #endWandUse()}. */
    public static void beginWandUse(Player player) {
        if (player.m_9236_().m_5776_()) return;
        // A player without the amulet clears any previous wandUser rather than leaving it set.
        wandUser = CursedSteelArmorEvents.wearsCompressedManaAmulet(player) ? player : null;
    }

    public static void endWandUse() { wandUser = null; }

    /** Who the doubling applies to right now: the caster (cast scope) or the
     * non-cast wand user. */
    @Nullable
    private static Player active() {
        return caster != null ? caster : wandUser;
    }

    /** Player whose current cast qualified for elemental mana; cleared by {@link #endCast}. */
    @Nullable
    private static Player elementalManaCaster = null;

    /** During a spell cast, marks {@code player} as casting with a matching elemental mana
     * amulet, and enables the doubling for this cast if no caster is set yet. No-op without
     * a matching amulet, outside a spell cast, or client-side. */
    public static void armElementalMana(Player player, boolean wearsMatchingAmulet) {
        if (!wearsMatchingAmulet) return;
        if (!ModEffectStacking.inSpellCast()) return;
        if (player.m_9236_().m_5776_()) return;
        elementalManaCaster = player;
        // An existing caster is kept, so the doubling stays tied to whoever opened the cast scope
        // first.
        if (caster == null) caster = player;
    }

    /** True when {@code player}'s current cast was marked by {@link #armElementalMana}. */
    public static boolean isElementalManaCast(Player player) {
        // Reference comparison: true only for the same Player object that was marked, and false
        // for everyone after endCast.
        return elementalManaCaster == player;
    }

    /** Start of a wand cast; activates only for a player with doubled spell power.
     * Pair with {@link #endCast()}. No-op client-side or outside a spell cast. */
    public static void beginCast(Player player) {
        if (caster != null) return;                                  // don't double-scope
        if (!ModEffectStacking.inSpellCast()) return;
        if (player.m_9236_().m_5776_()) return;
        // Without doubled spell power the caster stays null, so armElementalMana may still set it
        // later in the same cast.
        if (CursedSteelArmorEvents.hasDoubledSpellPower(player)) {
            caster = player;
        }
    }

    /** Ends the cast scope. */
    public static void endCast() { caster = null; elementalManaCaster = null; }

    public static boolean isActive() { return active() != null; }
    /** True when the doubling is active and {@code source} is the player it applies to. */
    public static boolean isActiveFor(@Nullable Entity source) {
        // Only the exact entity held in the active scope matches; any other source, including
        // null, is treated as inactive.
        return active() != null && active() == source;
    }
    @Nullable public static Player caster() { return active(); }

    /** Damage scaling for an outgoing hit from {@code source}. */
    public static float damageFactorFor(@Nullable Entity source) {
        // Example: a 5-damage hit from the active player becomes 10; from any other source it
        // stays 5.
        return isActiveFor(source) ? DAMAGE_MULTIPLIER : 1f;
    }

    /** Applies the duration multiplier to an effect duration. */
    public static int scaleDuration(int ticks) {
        // Negative durations, and any call with no active scope, pass through unchanged. The
        // scaling does not check whose effect is being scaled.
        if (active() == null || ticks < 0) return ticks;
        long scaled = (long) ticks * DURATION_MULTIPLIER;
        // Multiplying in long and clamping keeps large durations from wrapping negative:
        // 1,500,000,000 ticks doubled passes Integer.MAX_VALUE, so the result is capped at
        // 2,147,483,647.
        return scaled > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) scaled;
    }
}
