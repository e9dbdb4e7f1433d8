/*
 * Keeps the highest value of m_6103_ seen for an entity in its persistent data. While the entity
 * has effect f_19605_, it moves the value back toward that peak one point at a time. The two
 * effect listeners set a flag when effect f_19617_ expires or is removed, so the next tick resets
 * the peak to the current value instead of restoring the old one. When the value is zero or less,
 * both keys are cleared.
 */
package com.allenia.goldswands.events;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class RegenAbsorptionEvents {

    /**
     * This is the highest value seen since the last reset. It only rises, except when the
     * recapture flag resets it.
     */
    private static final String PEAK_KEY = "goldswands_absorption_peak";

    // Set by effect-expiry/removal events, consumed on the next tick.
    private static final String RECAPTURE_KEY = "goldswands_absorption_recapture";

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        float current = entity.m_6103_();

        if (current <= 0) {
            if (data.m_128441_(PEAK_KEY)) {
                data.m_128473_(PEAK_KEY);
            }
            data.m_128473_(RECAPTURE_KEY);
            return;
        }

        float peak = data.m_128457_(PEAK_KEY);
        if (data.m_128471_(RECAPTURE_KEY)) {
            data.m_128473_(RECAPTURE_KEY);
            peak = current;
            data.m_128350_(PEAK_KEY, peak);
        } else if (current > peak) {
            peak = current;
            data.m_128350_(PEAK_KEY, peak);
        }

        if (current >= peak) {
            return;
        }

        MobEffectInstance regen = entity.m_21124_(MobEffects.f_19605_);
        if (regen == null) {
            return;
        }

        // Restore on the same cadence as regeneration heals.
        int baseInterval = 50;
        // Amplifier 0 gives 50 ticks, 1 gives 25 and 2 gives 12. From amplifier 6 the shift yields
        // 0, so a point is restored every tick, and the interval > 0 test avoids a modulo by zero.
        int interval = baseInterval >> regen.m_19564_();
        if (interval > 0 && regen.m_19557_() % interval != 0) {
            return;
        }

        // Capping at peak fills a gap of less than one point exactly. The award call runs on every
        // restore, not once per refill.
        entity.m_7911_(Math.min(peak, current + 1.0F));
        ModAdvancements.awardOnce(entity, "overheal", "done");
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == MobEffects.f_19617_) {
            event.getEntity().getPersistentData().m_128379_(RECAPTURE_KEY, true);
        }
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEffect() == MobEffects.f_19617_) {
            event.getEntity().getPersistentData().m_128379_(RECAPTURE_KEY, true);
        }
    }
}
