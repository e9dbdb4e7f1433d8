/*
 * Clears ModAdvancements' per-player cache of completed advancements. It removes one player's
 * entry when that player logs out, and every entry when the server is stopping.
 */
package com.allenia.goldswands.advancement;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Evicts {@link ModAdvancements}' "already granted" UUID cache when the server
 * stops and per-player on logout, bounding it to the connected roster.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class AdvancementCacheEvents {

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The entity's UUID is the cache key, so a later login starts with no entry and the set is
        // rebuilt on demand.
        ModAdvancements.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ModAdvancements.forgetAll();
    }
}
