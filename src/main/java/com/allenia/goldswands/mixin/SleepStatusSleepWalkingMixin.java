/*
 * Lets amulet sleep-walkers count toward the sleep status. After vanilla's update, awake players
 * that SleepWalkingAmulet.countsAsAsleep accepts are added to the shadowed f_143999_. The update
 * then reports a change whenever that walker count differs from the previous call.
 * areEnoughDeepSleeping is replaced outright: it counts players where m_36317_() is true plus
 * awake players the amulet counts as deep asleep.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.amuletslot.SleepWalkingAmulet;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.SleepStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Counts {@link SleepWalkingAmulet} walkers in the sleep status: awake players the amulet counts
 * as asleep are added to the sleeper count, and those it counts as deep asleep join the
 * deep-sleep check.
 */
@Mixin(SleepStatus.class)
public abstract class SleepStatusSleepWalkingMixin {

    @Shadow private int f_143999_;

    @Shadow public abstract int m_144010_(int percentage);

    /**
     * Holds the walker count from the previous update on this SleepStatus and starts at 0; it is
     * compared against the next count.
     */
    @Unique private int goldswands$walkers;

    @Inject(method = "update", at = @At("RETURN"), cancellable = true)
    private void goldswands$countSleepWalkers(List<ServerPlayer> players, CallbackInfoReturnable<Boolean> cir) {
        int walkers = 0;
        for (ServerPlayer p : players) {
            // Players where m_5803_() is true are excluded, so no player is counted both by
            // vanilla and as a walker.
            if (!p.m_5803_() && SleepWalkingAmulet.countsAsAsleep(p)) walkers++;
        }
        this.f_143999_ += walkers; // vanilla already counted the lying sleepers; add the walkers
        if (walkers != this.goldswands$walkers) {
            this.goldswands$walkers = walkers;
            // This only ever forces true; with an unchanged count, vanilla's own result stands.
            // For example, going from 0 walkers to 2 reports a change and stores 2.
            cir.setReturnValue(true); // report a change when the walker count changed
        }
    }

    @Inject(method = "areEnoughDeepSleeping", at = @At("HEAD"), cancellable = true)
    private void goldswands$deepSleepWalkers(int percentage, List<ServerPlayer> players, CallbackInfoReturnable<Boolean> cir) {
        int deep = 0;
        for (ServerPlayer p : players) {
            if (p.m_36317_() || (!p.m_5803_() && SleepWalkingAmulet.countsAsDeepAsleep(p))) deep++;
        }
        // For example, if m_144010_(percentage) returns 2, any two players from either group are
        // enough.
        cir.setReturnValue(deep >= this.m_144010_(percentage));
    }
}
