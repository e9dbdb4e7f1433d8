/*
 * Draws the Amalgamation with its textured model and a shadow radius of 1.6, plus an emissive
 * second pass. The glow pass is a nested EyesLayer whose render type is built once from a separate
 * glow texture. It is attached in the constructor and drawn over the body each frame.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.AmalgamationModel;
import com.allenia.goldswands.entity.AmalgamationEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Entity renderer for the Amalgamation mob.
 *
 * Renders the Amalgamation with a textured model. Fullbright glow is added
 * via an {@link EyesLayer} using a dedicated glow texture.
 */
public class AmalgamationRenderer extends MobRenderer<AmalgamationEntity, AmalgamationModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/amalgamation.png");
    // The glow layer uses this second texture as the emissive pass.
    private static final RenderType GLOW =
            RenderType.m_110488_(new ResourceLocation("goldswands", "textures/entity/amalgamation_glow.png"));

    /**
     * The model is baked from the AMALGAMATION layer of the context's model set. The layer is
     * added after super, once the renderer exists to act as its parent.
     */
    public AmalgamationRenderer(EntityRendererProvider.Context context) {
        super(context,
                new AmalgamationModel(context.m_174023_(ModModelLayers.AMALGAMATION)),
                1.6F); // shadow radius

        // Fullbright glow via RenderLayer
        this.m_115326_(new GlowLayer(this));
    }

    /**
     * Every Amalgamation uses the same skin, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(AmalgamationEntity mob) {
        return TEXTURE;
    }

    // The glow layer — registered in the constructor.
    private static class GlowLayer extends EyesLayer<AmalgamationEntity, AmalgamationModel> {
        /**
         * The parent passed in is the renderer itself, which supplies the model this layer draws.
         */
        GlowLayer(RenderLayerParent<AmalgamationEntity, AmalgamationModel> parent) {
            super(parent);
        }

        /**
         * Hands back the one shared render type, so no new type is made per frame.
         */
        @Override
        public RenderType m_5708_() {
            return GLOW;
        }
    }
}
