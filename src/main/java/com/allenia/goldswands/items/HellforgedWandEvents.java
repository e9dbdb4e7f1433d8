/*
 * Awards glutton_for_punishment punished to an entity whose death, or whose totem save, came from
 * damage of HellforgedWandItem.DAMAGE_TYPE. Both handlers share fromWand, run at LOWEST priority
 * and skip events that another handler already cancelled.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Advancement trigger for the Hellforged Wand: the {@code glutton_for_punishment} family's
 * {@code punished} child. It is awarded when the wand's self-damage kills the entity, or when
 * a Totem of Undying is used against that damage.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class HellforgedWandEvents {

    /** Match the wand's self-inflicted hit by its damage type, not by source entity. */
    private static boolean fromWand(DamageSource src) {
        // Matching on the damage type key fits the wand's DamageSource, which is built without any
        // source entity.
        return src.m_276093_(HellforgedWandItem.DAMAGE_TYPE);
    }

    /**
     * Fires when an entity dies to the wand. LOWEST priority + not-cancelled guard so the award
     * only lands if no other handler cancelled the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !fromWand(event.getSource())) return;
        // The entity is passed on as it is, so award receives whatever died, player or not.
        ModAdvancements.award(event.getEntity(), "glutton_for_punishment", "punished");
    }

    /** Fires when the wand damage is the killing blow that a Totem of Undying just cheated. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTotem(LivingUseTotemEvent event) {
        // A totem save followed by a later death from the wand reaches award twice, once through
        // each handler.
        if (event.isCanceled() || !fromWand(event.getSource())) return;
        ModAdvancements.award(event.getEntity(), "glutton_for_punishment", "punished");
    }
}
