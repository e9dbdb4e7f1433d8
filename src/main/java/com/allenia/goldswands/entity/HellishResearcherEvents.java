/*
 * When any PsychoResearcher dies on a server level, sets the shared PsychoResearcher death flag.
 * It also sets the Hellish flag when the entity is a HellishResearcherEntity but not a
 * VoidResearcherEntity.
 */
package com.allenia.goldswands.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class HellishResearcherEvents {

    @SubscribeEvent
    public static void onPsychoResearcherDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof PsychoResearcher)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;
        PsychoResearcherDeathSavedData.get(serverLevel.m_7654_()).markPsychoResearcherDied();
        // VoidResearcherEntity is excluded by class, so its death never sets the Hellish flag.
        if (event.getEntity() instanceof HellishResearcherEntity
                && !(event.getEntity() instanceof VoidResearcherEntity)) {
            HellishResearcherDeathSavedData.get(serverLevel.m_7654_()).markHellishResearcherDied();
        }
    }
}
