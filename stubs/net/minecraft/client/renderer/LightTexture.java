// Stand-in for Minecraft's LightTexture: packs block and sky light into the game's int form; no light map.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
