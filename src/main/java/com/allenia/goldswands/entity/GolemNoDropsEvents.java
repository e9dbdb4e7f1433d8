/*
 * Stops item and experience drops for any entity GolemUtil reports as a spell summon. Both
 * handlers run at LOWEST priority, so they cancel after every other listener has had its turn,
 * including any that added drops.
 */
package com.allenia.goldswands.entity;

import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GolemNoDropsEvents {

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        if (GolemUtil.isSpellSummon(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onXp(LivingExperienceDropEvent event) {
        if (GolemUtil.isSpellSummon(event.getEntity())) event.setCanceled(true);
    }
}
