// Stand-in for Minecraft's CubeMap: the six panorama texture names; drawing is a no-op.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class CubeMap {
    private final ResourceLocation[] images = new ResourceLocation[6];

    public CubeMap(ResourceLocation base) {
        for (int i = 0; i < 6; i++) images[i] = base.m_266382_("_" + i + ".png");
    }
}
