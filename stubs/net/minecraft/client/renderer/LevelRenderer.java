// Stand-in for Minecraft's LevelRenderer: rain/snow drawing and rain splashes are no-ops (no rendering or particles).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class LevelRenderer {
    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
    }

    public void tickRain(Camera camera) {
    }
}
