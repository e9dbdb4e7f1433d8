/*
 * Paints a translucent full-screen wash in the shown Bloom theme's color, drawn just beneath the
 * hotbar layer. Stronger bands fade in from the top and bottom quarters of the screen. Opacity
 * scales with BloomVisionClient.intensity and pulses on a sine of the shared age counter, so it
 * rises and falls with the camera and fog effects.
 */
package com.allenia.goldswands.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Full‑screen, calm pulse tinted by {@link BloomVisionClient#shownTheme()}. */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BloomVisionOverlay {

    private BloomVisionOverlay() {}

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerBelow(VanillaGuiOverlay.HOTBAR.id(), "bloom_vision",
                (gui, gg, partial, screenWidth, screenHeight) -> {
                    float s = BloomVisionClient.intensity(partial);
                    if (s <= 0f) return;

                    int rgb = BloomVisionClient.shownTheme().color & 0xFFFFFF;
                    float t = 0.5f + 0.5f * Mth.m_14031_((BloomVisionClient.age + partial) * 0.09f);
                    // At full strength the center alpha runs from about 25 to 45 and the edge
                    // alpha from about 96 to 127. The mask keeps each value to one byte before it
                    // is shifted into the top byte.
                    int centerA = (int) ((0.10f + 0.08f * t) * s * 255f) & 0xFF;
                    int edgeA = (int) ((0.38f + 0.12f * t) * s * 255f) & 0xFF;
                    int center = (centerA << 24) | rgb;
                    int edge = (edgeA << 24) | rgb;

                    // Whole‑screen soft wash + gentle top/bottom edge fades.
                    gg.m_280509_(0, 0, screenWidth, screenHeight, center);
                    // rgb alone has a zero alpha byte. Each band therefore runs from edge opacity
                    // at the border to transparent a quarter of the screen in.
                    gg.m_280024_(0, 0, screenWidth, screenHeight / 4, edge, rgb);
                    gg.m_280024_(0, screenHeight - screenHeight / 4, screenWidth, screenHeight,
                            rgb, edge);
                });
    }
}
