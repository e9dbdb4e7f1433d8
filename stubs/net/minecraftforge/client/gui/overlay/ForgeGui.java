// Stand-in for Forge's ForgeGui: the HUD with the left/right stack heights that overlays move up; rendering the HUD (each frame) calls each registered overlay in order through renderOverlays (drawing itself is a no-op of GuiGraphics).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    /** The HUD of one frame: the overlays, in order. */
    @Override
    public void m_280421_(GuiGraphics guiGraphics, float partialTick) {
        renderOverlays(guiGraphics, partialTick);
    }

    /** Runs every registered overlay once, firing the Pre/Post events around each as Forge does. */
    public void renderOverlays(GuiGraphics guiGraphics, float partialTick) {
        leftHeight = 39;
        rightHeight = 39;
        int width = guiGraphics.m_280182_();
        int height = guiGraphics.m_280206_();
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(guiGraphics, partialTick, overlay))) continue;
            overlay.overlay().render(this, guiGraphics, partialTick, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(guiGraphics, partialTick, overlay));
        }
    }
}
