/*
 * Reuses the silverfish renderer and its model, changing only the texture it returns.
 */
package com.allenia.goldswands.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SilverfishRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Silverfish;

/** Renders the Atlas Crawler as a silverfish with its own texture. */
public class AtlasCrawlerRenderer extends SilverfishRenderer {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/atlas_crawler.png");

    public AtlasCrawlerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Typed on Silverfish, so every entity this renderer is given gets the Atlas Crawler texture.
     */
    @Override
    public ResourceLocation m_5478_(Silverfish entity) {
        return TEXTURE;
    }
}
