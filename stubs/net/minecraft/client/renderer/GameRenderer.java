// Stand-in for Minecraft's GameRenderer: holds the main camera (which follows the camera entity); shaders are opaque tokens; a frame draws the HUD (the Gui's render) while a level is loaded, painting nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** One frame: the HUD over the level unless hidden (F1) with no screen open. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_ && minecraft.f_91080_ == null) return;
        minecraft.f_91065_.m_280421_(new net.minecraft.client.gui.GuiGraphics(minecraft, minecraft.m_91269_().m_110104_()), partialTick);
    }

    public Camera m_109153_() {
        if (minecraft.m_91288_() != null) mainCamera.m_90575_(minecraft.m_91288_(), minecraft.m_91296_());
        return mainCamera;
    }
}
