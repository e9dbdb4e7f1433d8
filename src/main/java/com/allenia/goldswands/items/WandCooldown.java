/*
 * Keeps one last-cast tick per wand stack in its tag. Readiness compares that tick against the
 * current time through CooldownSpeed.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.FalseGodState;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Per-wand cooldown tracking; the last cast time is stored on the wand stack.
 */
public class WandCooldown {

    private static final String TAG_LAST_CAST = "GoldswandsWandLastCast";

    public static boolean isReady(ItemStack stack, Player player, long now, int cooldownTicks) {
        // A stack with no tag counts as last cast at tick 0.
        long lastCast = stack.m_41782_() ? stack.m_41783_().m_128454_(TAG_LAST_CAST) : 0L;
        return CooldownSpeed.isReady(player, now, lastCast, cooldownTicks);
    }

    public static void recordCast(ItemStack stack, Player player, long now) {
        // While the False God state is active, casts are not recorded, so no cooldown applies.
        if (FalseGodState.isActive(player)) return;
        // The tag is written through m_41784_, which gives the stack a tag to hold the time.
        stack.m_41784_().m_128356_(TAG_LAST_CAST, now);
    }
}
