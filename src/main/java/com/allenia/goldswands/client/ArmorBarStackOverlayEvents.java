/*
 * Draws extra rows of armor icons above the armor bar once the player's armor goes past 20 points.
 * It runs after the vanilla armor overlay and reads ForgeGui.leftHeight to find where the next
 * left-side HUD element would start. It draws one row per 20 extra points, stacking upward, and
 * then raises leftHeight by the rows drawn so later left-side overlays sit above them.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class ArmorBarStackOverlayEvents {

    private static final ResourceLocation GUI_ICONS_LOCATION =
            new ResourceLocation("minecraft", "textures/gui/icons.png");

    // Armor icon sub-rectangle within icons.png
    private static final int ICON_SIZE    = 9;
    private static final int ICON_FULL_U  = 34;
    private static final int ICON_HALF_U  = 25;
    private static final int ICON_V       = 9;

    // Pixels between stacked rows
    private static final int ROW_HEIGHT = 10;

    @SubscribeEvent
    public static void onRenderArmorOverlay(RenderGuiOverlayEvent.Post event) {
        // Every overlay fires its own Post event, and only the armor one is handled, so the rows
        // are drawn once per frame right after the vanilla armor icons.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.ARMOR_LEVEL.id())) return;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;

        // Access leftHeight via Forge's public field
        if (!(minecraft.f_91065_ instanceof ForgeGui gui)) return;

        if (!minecraft.f_91072_.m_105205_()) return;

        if (minecraft.f_91066_.f_92062_) return;

        int armorValue = player.m_21230_();
        if (armorValue <= 20) return; // vanilla handles this

        Window window = event.getWindow();
        int left = window.m_85445_() / 2 - 91;
        // leftHeight is the space already used on the left side of the HUD, counted from the
        // bottom, so baseTop is where the first extra row goes; each further row is drawn
        // ROW_HEIGHT pixels higher.
        int baseTop = window.m_85446_() - gui.leftHeight;

        GuiGraphics guiGraphics = event.getGuiGraphics();

        int extraPoints = armorValue - 20;
        int extraRows = 0;

        while (extraPoints > 0) {
            int y = baseTop - extraRows * ROW_HEIGHT;
            int iconsInRow = Math.min(10, Mth.m_184652_(extraPoints, 2));

            for (int i = 0; i < iconsInRow; i++) {
                int pointIndex = i * 2 + 1;
                // Icons are 9 pixels wide but placed 8 apart, so neighbours overlap by one column.
                int x = left + i * 8;

                // Determine which sub-rectangle of the armor sprite to use
                int u;
                // Each icon stands for two points: with 7 extra points, pointIndex 1, 3 and 5 get
                // full icons, and pointIndex 7 equals the remainder and gets a half icon.
                if (pointIndex < extraPoints) {
                    u = ICON_FULL_U;
                } else if (pointIndex == extraPoints) {
                    u = ICON_HALF_U;
                } else {
                    // Empty slot — no icon drawn
                    continue;
                }

                guiGraphics.m_280218_(GUI_ICONS_LOCATION, x, y,
                        u, ICON_V, ICON_SIZE, ICON_SIZE);
            }

            // A row holds 10 icons, so 20 points; with armor 45, extraPoints 25 fills row 0,
            // leaves 5 for row 1 (two full icons and one half), and ends with extraRows 2.
            extraPoints -= 20;
            extraRows++;
        }

        // Shift upward by exactly the rows we added
        gui.leftHeight += extraRows * ROW_HEIGHT;
    }
}
