package com.allenia.goldswands.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Recolors a boss bar whose name is the Wildfire's translation key
 * {@code entity.goldswands.wildfire}.
 *
 * <p>At HEAD the bar draw is cancelled and replaced by:
 * <ol>
 *   <li>The {@code WHITE} bar sprite, tinted orange via
 *       {@link RenderSystem#setShaderColor}.</li>
 *   <li>For any overlay other than {@code PROGRESS}, the matching notch sprite
 *       ({@code 80 + (overlay - 1) * 10 + vOffsetBase}), drawn with blending.</li>
 * </ol>
 */
@Mixin(BossHealthOverlay.class)
public abstract class WildfireBossBarColorMixin {

    /** Vanilla boss bar sprite sheet. */
    private static final ResourceLocation GUI_BARS_LOCATION =
            new ResourceLocation("textures/gui/bars.png");

    /** Ordinal of the white bar colour; its sprite row is the one tinted orange. */
    private static final int WHITE_ORDINAL = BossEvent.BossBarColor.WHITE.ordinal();

    private static final String WILDFIRE_NAME_KEY = "entity.goldswands.wildfire";

    /** Orange tint in 0..1 RGB. */
    private static final float ORANGE_R = 1.0f;
    private static final float ORANGE_G = 0.55f;
    private static final float ORANGE_B = 0.0f;

    @Inject(
            method = "drawBar(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/world/BossEvent;II)V",
            at = @At("HEAD"),
            cancellable = true)
    private void goldswands$orangeWildfireBar(
            GuiGraphics guiGraphics, int x, int y, BossEvent bossEvent,
            int width, int vOffsetBase, CallbackInfo ci) {
        if (!isWildfireBar(bossEvent)) return;

        ci.cancel();

        // 1) Orange base: the white sprite row tinted orange.
        RenderSystem.setShaderColor(ORANGE_R, ORANGE_G, ORANGE_B, 1.0f);
        guiGraphics.m_280218_(GUI_BARS_LOCATION, x, y, 0, WHITE_ORDINAL * 5 * 2 + vOffsetBase, width, 5);

        // 2) Notch overlay for notched bars; plain PROGRESS bars have none.
        if (bossEvent.m_18863_() != BossEvent.BossBarOverlay.PROGRESS) {
            RenderSystem.enableBlend();
            guiGraphics.m_280218_(GUI_BARS_LOCATION, x, y, 0,
                    80 + (bossEvent.m_18863_().ordinal() - 1) * 5 * 2 + vOffsetBase,
                    width, 5);
            RenderSystem.disableBlend();
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static boolean isWildfireBar(BossEvent bossEvent) {
        return bossEvent.m_18861_().m_214077_() instanceof TranslatableContents translatable
                && translatable.m_237508_().equals(WILDFIRE_NAME_KEY);
    }
}
