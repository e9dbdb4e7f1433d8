package com.allenia.goldswands.items;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event bus handler for the Gambler's Fallacy system.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class GamblersFallacyEvents {

    // ── Player login — re-sync the Gambler's Fallacy state to the player
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            GamblersFallacyState.syncState(sp);
        }
    }
}
