// Stand-in for Minecraft's GameRenderer: holds the main camera (which follows the camera entity); shaders are opaque tokens; nothing is drawn.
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

    public Camera m_109153_() {
        if (minecraft.m_91288_() != null) mainCamera.m_90575_(minecraft.m_91288_(), minecraft.m_91296_());
        return mainCamera;
    }
}
