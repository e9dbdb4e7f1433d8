// Stand-in for Minecraft's FogRenderer: the fog kinds only; no fog is computed or drawn.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
