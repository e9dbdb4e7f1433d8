/*
 * Draws the Baabee Larva with its own model, baked from the BAABEE_LARVA layer, and one fixed
 * texture.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.BaabeeLarvaModel;
import com.allenia.goldswands.entity.BaabeeLarvaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Baabee Larva with its own texture. */
public class BaabeeLarvaRenderer extends MobRenderer<BaabeeLarvaEntity, BaabeeLarvaModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/baabee_larva.png");

    public BaabeeLarvaRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.3, the same as the Baa Guard.
        super(context, new BaabeeLarvaModel(context.m_174023_(ModModelLayers.BAABEE_LARVA)), 0.3F);
    }

    /**
     * Every larva gets the same skin, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(BaabeeLarvaEntity entity) {
        return TEXTURE;
    }
}
