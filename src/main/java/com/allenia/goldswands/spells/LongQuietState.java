/*
 * Stores The Long Quiet state for one player in persistent data: an armed flag, a quiet-tick
 * counter, a cooldown end time and a fractional heal carry. arm starts a run, tickQuiet adds to
 * the counter, and getStacks turns it into whole stacks only while armed. breakQuiet ends the run
 * and sets the cooldown, while resetOnDeath removes every tag.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.CooldownSpeed;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import com.allenia.goldswands.items.SoulBorrowedBuffs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * State model for The Long Quiet.
 */
public final class LongQuietState {
    /**
     * One stack per 1200 counted quiet ticks.
     */
    public static final int TICKS_PER_STACK = 20 * 60;
    /**
     * 6000 ticks, added to the time passed to breakQuiet.
     */
    public static final int COOLDOWN_TICKS = 20 * 60 * 5;
    public static final int MANA_COST = 20;
    /**
     * Per-stack scales for effects built on the stack count; 5 stacks give 0.25 here.
     */
    public static final float DAMAGE_BONUS_PER_STACK = 0.05f;
    public static final float DAMAGE_REDUCTION_PER_STACK = 0.01f;
    public static final float HEAL_PER_STACK_PER_MINUTE = 2.0f;

    private static final String TAG_ARMED = "goldswands_long_quiet_armed";
    private static final String TAG_QUIET_TICKS = "goldswands_long_quiet_ticks";
    /**
     * An absolute time, not a remaining count; a missing tag reads as 0.
     */
    private static final String TAG_COOLDOWN_END = "goldswands_long_quiet_cooldown_end";
    /**
     * Fractional healing kept over from earlier steps, read and written through healCarry and
     * setHealCarry.
     */
    private static final String TAG_HEAL_CARRY = "goldswands_long_quiet_heal_carry";

    private LongQuietState() {
    }

    public static boolean isArmed(Player player) {
        return player.getPersistentData().m_128471_(TAG_ARMED);
    }

    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128454_(TAG_COOLDOWN_END);
    }

    public static int getStacks(Player player) {
        if (!isArmed(player)) {
            return 0;
        }
        // Integer division drops partial stacks: 3000 counted ticks give 2.
        return (int) (player.getPersistentData().m_128454_(TAG_QUIET_TICKS) / TICKS_PER_STACK);
    }

    /** Natural quiet stacks plus stacks borrowed from souls ({@link SoulBorrowedBuffs}). */
    public static int effectiveStacks(Player player) {
        // Borrowed stacks are added even when the player is not armed.
        return getStacks(player) + SoulBorrowedBuffs.stacks(player, "long_quiet");
    }

    /**
     * Adds to the counter without checking the armed flag; arm later resets it to 0.
     */
    public static void tickQuiet(Player player) {
        CompoundTag data = player.getPersistentData();
        // doubled spell power doubles the quiet-gathering rate on top of the global speed
        int setRate = CursedSteelArmorEvents.hasDoubledSpellPower(player) ? 2 : 1;
        // Each call adds CooldownSpeed.get() times the set rate. With a speed of 1 and doubled
        // spell power a stack takes 600 calls instead of 1200.
        data.m_128356_(TAG_QUIET_TICKS, data.m_128454_(TAG_QUIET_TICKS) + CooldownSpeed.get() * setRate);
    }

    public static void arm(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TAG_ARMED, true);
        data.m_128356_(TAG_QUIET_TICKS, 0L);
        // Arming removes any running cooldown end.
        data.m_128473_(TAG_COOLDOWN_END);
        data.m_128473_(TAG_HEAL_CARRY);
    }

    public static void breakQuiet(Player player, long now) {
        CompoundTag data = player.getPersistentData();
        // The flag is set to false rather than removed, but isArmed reads both the same.
        data.m_128379_(TAG_ARMED, false);
        data.m_128473_(TAG_QUIET_TICKS);
        data.m_128473_(TAG_HEAL_CARRY);
        // The cooldown end is the only thing breakQuiet leaves set.
        data.m_128356_(TAG_COOLDOWN_END, now + COOLDOWN_TICKS);
    }

    public static float healCarry(Player player) {
        return player.getPersistentData().m_128457_(TAG_HEAL_CARRY);
    }

    public static void setHealCarry(Player player, float carry) {
        player.getPersistentData().m_128350_(TAG_HEAL_CARRY, carry);
    }

    /** Death wipes the whole buff: armed flag, tick count, cooldown, and heal carry. */
    public static void resetOnDeath(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_ARMED);
        data.m_128473_(TAG_QUIET_TICKS);
        data.m_128473_(TAG_COOLDOWN_END);
        data.m_128473_(TAG_HEAL_CARRY);
    }
}
