/*
 * Cancels the vanilla health overlay each frame while BarbariansWrathEvents reports the effect
 * active on this client. It clears that flag on logout so it can't carry into the next world.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.spells.BarbariansWrathEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Hides the vanilla health HUD while Barbarian's Wrath is active on the client. */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public class BarbariansWrathHudEvents {

    /**
     * Highest priority makes the cancel land first, and lower-priority listeners are skipped for
     * cancelled events by default.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) return;
        if (BarbariansWrathEvents.isClientActive()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        BarbariansWrathEvents.setClientActive(false);
    }
}
