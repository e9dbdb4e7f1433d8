// Stand-in for Minecraft's ModelManager: no models are baked; every lookup gives the one empty missing model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};

    public BakedModel getModel(ResourceLocation location) {
        return missing;
    }
}
