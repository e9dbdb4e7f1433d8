/*
 * Tracks a per-player chain of distinct spells in persistent data and publishes the resulting
 * spell-power multiplier for the cast in progress through one static field. A wand cast calls
 * beginCast, which updates the chain and sets the multiplier, reads currentMultiplier during the
 * cast, then calls endCast to return it to 1. The field is shared across all players, so it
 * reflects only the most recent beginCast. activate starts a chain and resetOnDeath wipes it.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.SoulBorrowedBuffs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Conviction passive: consecutive DISTINCT spells each raise spell power by
 * {@value #BONUS_PER_STACK} per stack (additive); repeating the previous spell instead
 * ends conviction and starts a 6-minute cooldown. Soul-borrowed conviction stacks
 * multiply the result further. */
public class ConvictionState {

    public static final float BONUS_PER_STACK = 0.15f;
    public static final int COOLDOWN_TICKS = 7200; // 6 minutes

    private static final String TAG_ACTIVE = "goldswands_conviction_active";
    private static final String TAG_LAST_SPELL = "goldswands_conviction_last_spell";
    private static final String TAG_STACKS = "goldswands_conviction_stacks";
    private static final String TAG_COOLDOWN_END = "goldswands_conviction_cooldown_end";

    /** Spell multiplier for the spell currently being cast; 1 outside a wand cast. */
    private static float currentMultiplier = 1.0f;

    private ConvictionState() {}

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(TAG_ACTIVE);
    }

    /** Game time (ticks) when the cooldown after a repeated spell ends; 0 = ready. */
    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128454_(TAG_COOLDOWN_END);
    }

    public static int getStacks(Player player) {
        return player.getPersistentData().m_128451_(TAG_STACKS);
    }

    /** Activates with zero stacks and clears any cooldown. */
    public static void activate(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TAG_ACTIVE, true);
        data.m_128473_(TAG_LAST_SPELL);
        data.m_128405_(TAG_STACKS, 0);
        // Removing the cooldown tag makes getCooldownEnd read 0, meaning ready.
        data.m_128473_(TAG_COOLDOWN_END);
    }

    /** Start of a wand cast: update the player's own conviction chain, then apply any
     * soul-borrowed conviction stacks. */
    public static void beginCast(Player player, String spellKey, long gameTime) {
        applyOwnChain(player, spellKey, gameTime);
        int borrowed = SoulBorrowedBuffs.stacks(player, "conviction");
        // Borrowed stacks multiply on top of the own-chain value. For example, an own multiplier
        // of 1.3 with 2 borrowed stacks gives 1.3 * 1.3 = 1.69. applyOwnChain sets the base on
        // every path, 1 when conviction is inactive, so borrowed stacks still apply and never
        // compound across casts.
        if (borrowed > 0) currentMultiplier *= (1.0f + borrowed * BONUS_PER_STACK);
    }

    private static void applyOwnChain(Player player, String spellKey, long gameTime) {
        var data = player.getPersistentData();
        if (!data.m_128471_(TAG_ACTIVE)) { currentMultiplier = 1.0f; return; }
        // Right after activate no previous spell is recorded, so the first cast can never count as
        // a repeat.
        String last = data.m_128441_(TAG_LAST_SPELL) ? data.m_128461_(TAG_LAST_SPELL) : null;
        if (spellKey.equals(last)) {
            // Repeat: conviction ends, and this cast is unmodified — now on cooldown.
            data.m_128379_(TAG_ACTIVE, false);
            data.m_128473_(TAG_LAST_SPELL);
            data.m_128405_(TAG_STACKS, 0);
            data.m_128356_(TAG_COOLDOWN_END, gameTime + COOLDOWN_TICKS);
            currentMultiplier = 1.0f;
            return;
        }
        // The bonus uses the stack count from before this cast. The first spell after activate
        // gets 1.0, the second 1.15 and the third 1.30; with cursed steel the third gets 1 + 2 *
        // 0.30 = 1.60.
        int stacks = data.m_128451_(TAG_STACKS);
        // Cursed steel doubles the per-stack bonus.
        float perStack = CursedSteelArmorEvents
                .hasDoubledSpellPower(player) ? BONUS_PER_STACK * 2.0f : BONUS_PER_STACK;
        currentMultiplier = 1.0f + stacks * perStack;
        // The stack count rises only after the multiplier is computed, and the spell key is stored
        // so the next cast can detect a repeat.
        data.m_128405_(TAG_STACKS, stacks + 1);
        data.m_128359_(TAG_LAST_SPELL, spellKey);
    }

    /** Resets the multiplier once the cast is over. */
    public static void endCast() { currentMultiplier = 1.0f; }

    /** The active wand cast's spell multiplier; 1 outside casts. */
    public static float currentMultiplier() { return currentMultiplier; }

    /** Clears all conviction state on death. */
    public static void resetOnDeath(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_ACTIVE);
        data.m_128473_(TAG_LAST_SPELL);
        data.m_128473_(TAG_STACKS);
        data.m_128473_(TAG_COOLDOWN_END);
    }
}
