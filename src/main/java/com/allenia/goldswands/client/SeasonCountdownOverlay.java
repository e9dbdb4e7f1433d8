/*
 * Adds a HUD layer that draws the countdown text from SeasonClient in its top-left corner. It
 * listens on the mod event bus, because overlays are registered during setup, not during play. The
 * layer's lambda runs on every GUI render. It returns early unless a player exists, neither of the
 * two option flags is set, no screen other than chat is open, and SeasonClient has an armed New
 * Year target.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.season.SeasonState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On-screen New Year countdown -- a small "✦ New Year in 1d 09:05:03" (or
 * "Happy New Year" on Jan 1) drawn in gold in the upper-left corner while the
 * New Year season is active. Registered as its own overlay above the vanilla
 * chat panel; hidden with the HUD (F1), on the debug screen and behind any
 * open screen other than chat.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SeasonCountdownOverlay {
    private SeasonCountdownOverlay() {}

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Layering above the vanilla chat panel keeps the text on top of chat when the chat screen
        // is open.
        event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "season_countdown", (gui, graphics, partialTick, width, height) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) return;
            if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) return;
            // Checks the same two conditions as SeasonClient.onClientTick, so the overlay and the
            // titles start and stop together.
            if (!SeasonState.clientNewYears || SeasonClient.nextNewYearMillis == 0L) return;
            // Drawn 4 pixels in from the left and top edges in SeasonClient.GOLD. The text is
            // built again each frame, so the seconds tick over without any stored state.
            graphics.m_280056_(mc.f_91062_, "✦ " + SeasonClient.countdownText(), 4, 4, SeasonClient.GOLD, true);
        });
    }
}
