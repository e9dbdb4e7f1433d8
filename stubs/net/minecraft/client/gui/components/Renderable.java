// Stand-in for Minecraft's Renderable: something a screen draws each frame (drawing is a no-op in the stand-in).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
