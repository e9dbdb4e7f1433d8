/*
 * Clears the spear's persistent pull flag and restores gravity when a player logs in or changes
 * dimension, so an interrupted pull does not leave them floating. Both handlers share restore,
 * which does nothing unless the flag is set.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears a leftover Manaite Spear pull flag ({@link ManaiteSpearEntity#PULLING_TAG}) on
 * login and on dimension change, restoring the player's gravity.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaiteSpearPullEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        restore(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        restore(event.getEntity());
    }

    private static void restore(Player player) {
        // The early exit leaves the gravity of players who were never pulled untouched.
        if (!player.getPersistentData().m_128471_(ManaiteSpearEntity.PULLING_TAG)) return;
        player.getPersistentData().m_128473_(ManaiteSpearEntity.PULLING_TAG);
        player.m_20242_(false);
    }
}
