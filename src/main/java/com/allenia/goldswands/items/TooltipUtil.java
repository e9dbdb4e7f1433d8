/*
 * Turns tick counts into short cooldown strings for tooltips.
 */
package com.allenia.goldswands.items;

/**
 * Shared cooldown formatting for tome/wand tooltips, so every item shows
 * cooldowns identically.
 */
public class TooltipUtil {

    /** Format a cooldown given in ticks (20 ticks = 1 second) as "Xm" for whole minutes, otherwise "Xs". */
    public static String formatCooldown(int ticks) {
        double seconds = ticks / 20.0;
        // 1200 ticks gives 1m, 1800 gives 90s because 90 is not whole minutes, and 10 gives 0.5s.
        if (seconds >= 60.0 && seconds % 60.0 == 0.0) {
            return (int) (seconds / 60.0) + "m";
        }
        if (seconds == Math.floor(seconds)) {
            return (int) seconds + "s";
        }
        return seconds + "s";
    }
}
