// Stand-in for Minecraft's PanoramaRenderer: keeps its cube map; drawing is a no-op.
package net.minecraft.client.renderer;

public class PanoramaRenderer {
    private final CubeMap cubeMap;

    public PanoramaRenderer(CubeMap cubeMap) {
        this.cubeMap = cubeMap;
    }
}
