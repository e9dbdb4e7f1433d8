/*
 * Soul Rupture damage, whatever its incoming amount, is set to a fixed share of the victim's
 * m_21233_ value. onHurt sets that amount, and onDamage then caps the final amount at the same
 * value.
 */
package com.allenia.goldswands.spells;

import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class SoulRuptureDamageEvents {

    public static final float FRACTION = 0.25f;

    private SoulRuptureDamageEvents() {}

    /**
     * LOWEST priority makes this run after the other hurt handlers, so their changes to the amount
     * are overwritten. For an m_21233_ value of 40, the amount becomes 10.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (ModDamageSources.isSoulRupture(event.getSource())) {
            event.setAmount(event.getEntity().m_21233_() * FRACTION);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (ModDamageSources.isSoulRupture(event.getSource())) {
            // Using min keeps reductions applied after the hurt stage while stopping the final
            // damage from going over the cap.
            event.setAmount(Math.min(event.getAmount(), event.getEntity().m_21233_() * FRACTION));
        }
    }
}
