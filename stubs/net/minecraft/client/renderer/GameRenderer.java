// Stand-in for Minecraft's GameRenderer: holds the main camera (which follows the camera entity); shaders are opaque tokens; a frame draws the HUD (the Gui's render) while a level is loaded and then the open screen between Forge's render events, painting nothing.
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

    /** One frame: the HUD over the level unless hidden (F1) with no screen open, then the open screen. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_ && minecraft.f_91080_ == null) return;
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        minecraft.f_91065_.m_280421_(graphics, partialTick);
        net.minecraft.client.gui.screens.Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        int mouseX = (int) minecraft.f_91067_.m_91589_(), mouseY = (int) minecraft.f_91067_.m_91594_();
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))) {
            screen.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
    }

    public Camera m_109153_() {
        if (minecraft.m_91288_() != null) mainCamera.m_90575_(minecraft.m_91288_(), minecraft.m_91296_());
        return mainCamera;
    }
}
