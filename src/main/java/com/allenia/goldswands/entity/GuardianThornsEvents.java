/*
 * Cancels living-attack events whose damage source is of type DamageTypes.f_268440_ and whose
 * m_7639_ entity is an EldritchWaterGuardian. All other attacks pass through untouched.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GuardianThornsEvents {

    /**
     * Cancels thorns damage whose causing entity is an Eldritch Water Guardian.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // The type test returns early, so the entity check runs only for that damage type.
        if (!event.getSource().m_276093_(DamageTypes.f_268440_)) return;
        if (event.getSource().m_7639_() instanceof EldritchWaterGuardian) {
            event.setCanceled(true);
        }
    }
}
