/*
 * Draws the Spirit Guard with its model and base texture through the standard mob renderer. It
 * adds one eyes-style layer whose render type always uses the separate glow texture, so that art
 * shows fully lit at any light level.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.SpiritGuardModel;
import com.allenia.goldswands.entity.SpiritGuardEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/** The Spirit Guard, with a glow layer that stays lit at any light level. */
public class SpiritGuardRenderer extends MobRenderer<SpiritGuardEntity, SpiritGuardModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/spirit_guard.png");
    // drawn full-bright through the eyes render type
    private static final RenderType GLOW = RenderType.m_110488_(
            new ResourceLocation("goldswands", "textures/entity/spirit_guard_glow.png"));

    /**
     * The shadow radius is 0.8.
     */
    public SpiritGuardRenderer(EntityRendererProvider.Context context) {
        super(context, new SpiritGuardModel(context.m_174023_(ModModelLayers.SPIRIT_GUARD)), 0.8F);
        // The glow layer is added once here and is drawn after the base model every frame.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(SpiritGuardEntity entity) {
        return TEXTURE;
    }

    /** Eyes layer pinned to the spirit glow art. */
    private static class GlowLayer extends EyesLayer<SpiritGuardEntity, SpiritGuardModel> {

        /**
         * The parent gives the layer the guard's model, so the glow art must follow the same UV
         * layout as spirit_guard.png.
         */
        GlowLayer(RenderLayerParent<SpiritGuardEntity, SpiritGuardModel> parent) {
            super(parent);
        }

        @Override
        public RenderType m_5708_() {
            return GLOW;
        }
    }
}
