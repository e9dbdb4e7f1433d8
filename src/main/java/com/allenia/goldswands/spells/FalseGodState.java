/*
 * Tracks one player's false god cast chain in persistent data. activate resets the chain and death
 * flag and grants the effect. Each cast then calls beginCast, which returns a power multiplier and
 * advances or resets the chain, and endCast afterwards. The multiplier is also kept in a single
 * static field shared by every player, so currentMultiplier() only gives the right value when it
 * is read between a caster's own beginCast and endCast.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Shared server-side state for {@code goldswands:false_god}.
 * <p>
 * {@link #beginCast} applies the current chain multiplier before a spell runs, then
 * advances the chain by 25% only if the spell is different from the last spell cast
 * during false god.
 */
public class FalseGodState {
    /** Duration of the false god effect in ticks. */
    public static final int DURATION_TICKS = 300;

    /**
     * Persistent-data keys on the player; all three are reset together by activate.
     */
    private static final String TAG_LAST_SPELL = "goldswands_false_god_last_spell";
    private static final String TAG_CHAIN_BONUS = "goldswands_false_god_chain_bonus";
    private static final String TAG_DEATH_USED = "goldswands_false_god_death_used";

    /**
     * Set by beginCast and put back to 1.0 by endCast; any beginCast in between, for any player,
     * overwrites it.
     */
    private static float currentMultiplier = 1.0f;

    private FalseGodState() {}

    public static boolean isActive(Player player) {
        return player.m_21023_(ModEffects.FALSE_GOD.get());
    }

    /** Resets chain state when false god begins and grants the effect. */
    public static void activate(Player player) {
        CompoundTag data = player.getPersistentData();
        // With no stored last spell, the first cast after activation cannot match it, so it takes
        // the else branch with a bonus of 0 and runs at x1.0.
        data.m_128473_(TAG_LAST_SPELL);
        data.m_128350_(TAG_CHAIN_BONUS, 0.0f);
        data.m_128379_(TAG_DEATH_USED, false);
        ModEffectStacking.grant(player, "false_god_active",
                new MobEffectInstance(ModEffects.FALSE_GOD.get(), DURATION_TICKS, 0, false, true, true));
    }

    /**
     * Computes the power multiplier for this cast and advances the progression chain.
     * <p>
     * The first spell in a chain always uses raw power. Change spell once for +25%, twice
     * for +50%, and so on. Repeating the same spell resets the chain.
     */
    public static float beginCast(Player player, String spellKey) {
        // Without the effect the chain tags are left as they are and the cast runs at raw power.
        if (!isActive(player)) {
            currentMultiplier = 1.0f;
            return currentMultiplier;
        }
        CompoundTag data = player.getPersistentData();
        // A missing tag becomes null, so equals is false for every key; spellKey itself must not
        // be null or equals throws.
        String lastSpell = data.m_128441_(TAG_LAST_SPELL) ? data.m_128461_(TAG_LAST_SPELL) : null;
        if (spellKey.equals(lastSpell)) {
            data.m_128350_(TAG_CHAIN_BONUS, 0.0f);
            currentMultiplier = 1.0f;
        } else {
            // The bonus is read before it grows. Casting A, B, C gives x1.0, x1.25, x1.5 while the
            // stored bonus goes 0.25, 0.5, 0.75. Casting C again gives x1.0 and a bonus of 0, and
            // the next different spell is also x1.0.
            float chainBonus = data.m_128457_(TAG_CHAIN_BONUS);
            currentMultiplier = 1.0f + chainBonus;
            data.m_128350_(TAG_CHAIN_BONUS, chainBonus + 0.25f);
        }
        // Stored on both branches, so a repeated spell stays the reference for the next cast.
        data.m_128359_(TAG_LAST_SPELL, spellKey);
        return currentMultiplier;
    }

    /** Clears the transient cast multiplier. */
    public static void endCast() {
        currentMultiplier = 1.0f;
    }

    /** Current multiplier for damage/power math outside the immediate spell-cast method. */
    public static float currentMultiplier() {
        return currentMultiplier;
    }

    /**
     * Consumes the single death charge of this false-god activation, if still available.
     * The flag is cleared again when {@link #activate(Player)} starts a fresh grant.
     */
    public static boolean tryConsumeDeathCharge(Player player) {
        // Without the effect no charge is spent and the flag is left untouched.
        if (!isActive(player)) {
            return false;
        }
        CompoundTag data = player.getPersistentData();
        // Once set, the flag stays true until activate clears it, so each activation yields at
        // most one true.
        if (data.m_128471_(TAG_DEATH_USED)) {
            return false;
        }
        data.m_128379_(TAG_DEATH_USED, true);
        return true;
    }
}
