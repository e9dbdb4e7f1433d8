/*
 * Marks a living entity as scalded until an end tick. On each server-side tick of a marked entity,
 * the handler keeps its m_20094_ value at 20 or more while m_6060_ is true and the end tick is not
 * yet reached; otherwise it removes both tags. apply must run first, because the tick handler
 * returns at once for an entity without the flag.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ScaldedEvents {
    private static final String SCALDED_TAG = "GoldswandsScalded";
    private static final String SCALDED_END_TAG = "GoldswandsScaldedEnd";
    private static final int TOPUP_TICKS = 20;
    private static final int DURATION_TICKS = 600; // 30 seconds

    public static void apply(LivingEntity target) {
        target.getPersistentData().m_128379_(SCALDED_TAG, true);
        long now = target.m_9236_().m_46467_();
        // The end tick is the current tick plus DURATION_TICKS passed through
        // CursedSteelState.scaleDuration, so the stored length follows that method rather than the
        // bare 600.
        target.getPersistentData().m_128356_(SCALDED_END_TAG,
                now + CursedSteelState.scaleDuration(DURATION_TICKS));
        target.m_20254_(1);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;
        if (!entity.getPersistentData().m_128471_(SCALDED_TAG))
            return;

        long now = entity.m_9236_().m_46467_();
        long end = entity.getPersistentData().m_128454_(SCALDED_END_TAG);
        boolean expired = now >= end;

        // Both conditions must hold to keep going; losing m_6060_ early also ends the scald and
        // clears the tags.
        if (entity.m_6060_() && !expired) {
            // Math.max never lowers a larger existing value; it only raises a smaller one to
            // TOPUP_TICKS, so with 7 left it becomes 20 and with 80 left it stays 80.
            entity.m_7311_(Math.max(entity.m_20094_(), TOPUP_TICKS));
        } else {
            entity.getPersistentData().m_128473_(SCALDED_TAG);
            entity.getPersistentData().m_128473_(SCALDED_END_TAG);
        }
    }
}
