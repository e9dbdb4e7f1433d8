/*
 * Listens on the Forge event bus for entities joining a level, and passes each WitherSkull that
 * joins a level whose f_46443_ flag is false to BedrockWitherSkulls.applyBedrockFlight.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "goldswands"
)
public class BedrockWitherEvents {
   @SubscribeEvent
   public static void onSkullJoinLevel(EntityJoinLevelEvent event) {
      if(!event.getLevel().f_46443_) {
         if(event.getEntity() instanceof WitherSkull) {
            WitherSkull skull = (WitherSkull)event.getEntity();
            BedrockWitherSkulls.applyBedrockFlight(skull);
         }
      }
   }

}
