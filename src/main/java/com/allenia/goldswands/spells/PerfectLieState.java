/*
 * Stores an armed flag and a charge count in the player's persistent data. Each beginCast while
 * armed spends one charge and sets a static flag, which callers read through isGuaranteedThisCast
 * until endCast resets it. The flag is one value shared across all players. fallbackTarget returns
 * the nearest living entity within range of the player, or null when there is none.
 */
package com.allenia.goldswands.spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PerfectLieState {

    private static final String TAG_ARMED = "goldswands_perfect_lie_armed";
    private static final String TAG_CHARGES = "goldswands_perfect_lie_charges";

    private static boolean guaranteedThisCast = false;

    private PerfectLieState() {
    }

    public static void arm(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TAG_ARMED, true);
        // Two charges when cursed steel is active for the player, otherwise one.
        int baseCharges = CursedSteelState.isActiveFor(player) ? 2 : 1;
        data.m_128405_(TAG_CHARGES, baseCharges);
    }

    public static boolean isArmed(Player player) {
        return player.getPersistentData().m_128471_(TAG_ARMED);
    }

    public static boolean beginCast(Player player) {
        CompoundTag data = player.getPersistentData();
        guaranteedThisCast = data.m_128471_(TAG_ARMED);
        if (guaranteedThisCast) {
            // A missing charges tag counts as 1, so the player gets exactly one guaranteed cast.
            // With 2 charges, remaining becomes 1 and is stored; on the next cast 1 becomes 0,
            // both tags are removed, and that cast is still guaranteed.
            int remaining = (data.m_128441_(TAG_CHARGES) ? data.m_128451_(TAG_CHARGES) : 1) - 1;
            if (remaining <= 0) {
                data.m_128473_(TAG_ARMED);
                data.m_128473_(TAG_CHARGES);
            } else {
                data.m_128405_(TAG_CHARGES, remaining);
            }
        }
        // The result reflects the armed state from before the charge was spent.
        return guaranteedThisCast;
    }

    public static void endCast() {
        guaranteedThisCast = false;
    }

    public static boolean isGuaranteedThisCast() {
        return guaranteedThisCast;
    }

    public static LivingEntity fallbackTarget(Player player, Level level, double range) {
        LivingEntity closest = null;
        double closestDistSq = Double.MAX_VALUE;
        // The box is grown by range on every side, so it reaches past range in the corners. The
        // squared-distance check below trims the result to a sphere around the player.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(range))) {
            if (entity == player) continue;
            double distSq = entity.m_20280_(player);
            if (distSq > range * range) continue;
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = entity;
            }
        }
        return closest;
    }
}
