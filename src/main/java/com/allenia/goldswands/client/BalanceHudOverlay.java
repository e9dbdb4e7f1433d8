/*
 * Draws the player's economy balance as gold text in the top-right corner of the HUD, using the
 * enabled flag and balance that other code stores in EcoClientData. The overlay callback runs
 * every frame and returns early under each hide condition. Otherwise it formats the balance with
 * Money.format, right-aligns it against the screen edge and takes a y offset from the player's
 * effects. A static listener clears the cached flag and balance on logout.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.economy.EcoClientData;
import com.allenia.goldswands.economy.Money;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side balance hud, drawn in the top-right corner above the vanilla potion icons overlay.
 * <p>Hidden when:
 * <ul>
 *   <li>economy is disabled server-side ({@link EcoClientData#enabled} == false);</li>
 *   <li>the GUI is hidden;</li>
 *   <li>the player is a spectator;</li>
 *   <li>any screen other than chat is open.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BalanceHudOverlay {

    private static final int MARGIN = 4;
    private static final int GOLD = 0xFFFFC94A; // chat-style gold

    /** Reset cached data when the player logs out so the next world doesn't inherit it. */
    static {
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            EcoClientData.enabled = false;
            // With enabled false the overlay returns before reading balance, so nothing is drawn
            // until new economy data turns it back on.
            EcoClientData.balance = 0L;
        });
    }

    /** Pushes the text below the rows of visible effect icons. */
    private static int topY(Minecraft mc) {
        boolean hasBeneficial = false;
        boolean hasHarmful = false;
        for (MobEffectInstance e : mc.f_91074_.m_21220_()) {
            if (!e.m_19575_()) continue;
            if (e.m_19544_().m_19486_()) hasBeneficial = true;
            else hasHarmful = true;
        }
        // Harmful effects win because their row sits below the beneficial one. 55 clears both
        // rows, 29 clears only the beneficial row, and with no shown effects the text sits at the
        // 4-pixel margin.
        if (hasHarmful) return 55;
        if (hasBeneficial) return 29;
        return MARGIN;
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent e) {
        // Registered above the status-effect icons so the balance draws on top of them.
        e.registerAbove(VanillaGuiOverlay.POTION_ICONS.id(), "coin_balance", (gui, gg, partialTick, screenWidth, screenHeight) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (!EcoClientData.enabled) return;
            if (mc.f_91066_.f_92062_) return;
            if (mc.f_91074_ == null || mc.f_91074_.m_5833_()) return;
            if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) return;

            String text = Money.format(EcoClientData.balance);
            int width = mc.f_91062_.m_92895_(text);
            // Right-aligned from the measured width: a 40-pixel string on a 320-wide screen starts
            // at x = 320 - 40 - 4 = 276.
            int x = screenWidth - width - MARGIN;
            int y = topY(mc);
            gg.m_280056_(mc.f_91062_, text, x, y, GOLD, true);
        });
    }
}
