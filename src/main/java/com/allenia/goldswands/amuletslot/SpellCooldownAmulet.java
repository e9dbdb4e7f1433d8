/*
 * A per-thread nesting counter that cast raises around a wearer's spell; scaleCooldown reads it to
 * halve any cooldown worked out during that call.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Player;

/**
 * Halves spell cooldowns while a cast runs inside a reduced-cooldown scope.
 *
 * <p>Cooldown values passed through {@link #scaleCooldown(int)} are halved while such a
 * scope is active on the current thread.
 */
public final class SpellCooldownAmulet {

    /**
     * One-element array so each thread's counter can be changed in place; any value above zero
     * means a scope is open.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private SpellCooldownAmulet() {
    }

    public static boolean isActive() {
        return DEPTH.get()[0] > 0;
    }

    /** Apply the amulet's 50% reduction to a cooldown value. */
    public static int scaleCooldown(int cooldownTicks) {
        // Integer division rounds down, e.g. 7 ticks become 3; deeper nesting does not halve the
        // value again.
        return isActive() ? cooldownTicks / 2 : cooldownTicks;
    }

    /** Run one cast, inside a reduced-cooldown scope if the player wears the amulet. */
    public static boolean cast(Player player, BooleanSupplier cast) {
        if (!AmuletSlot.isWearing(player, ModItems.SPELL_COOLDOWN_AMULET.get())) {
            return cast.getAsBoolean();
        }
        return scoped(cast);
    }

    /** Core of {@link #cast}; nesting restores the previous depth correctly. */
    public static boolean scoped(BooleanSupplier body) {
        // The finally block lowers the count even if body throws, so a failed cast cannot leave
        // cooldowns halved on this thread.
        DEPTH.get()[0]++;
        try {
            return body.getAsBoolean();
        } finally {
            DEPTH.get()[0]--;
        }
    }
}
