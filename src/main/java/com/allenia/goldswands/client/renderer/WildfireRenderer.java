/*
 * Renders the Wildfire mob with WildfireModel over a single texture, taking its block light from
 * m_6086_.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.WildfireModel;
import com.allenia.goldswands.entity.WildfireEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Draws the Wildfire boss with its own model, always at full block light, like a blaze. */
public class WildfireRenderer extends MobRenderer<WildfireEntity, WildfireModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/wildfire.png");

    public WildfireRenderer(EntityRendererProvider.Context context) {
        // The baked layer must contain the head, shield0 to shield3 and rod0 to rod3 parts that
        // the model constructor looks up. The value 0.6 is the shadow radius.
        super(context, new WildfireModel(context.m_174023_(ModModelLayers.WILDFIRE)), 0.6f);
    }

    @Override
    public ResourceLocation m_5478_(WildfireEntity entity) {
        return TEXTURE;
    }

    @Override
    protected int m_6086_(WildfireEntity entity, BlockPos pos) {
        // Ignores pos and returns 15, the top of the 0 to 15 block-light range.
        return 15;
    }
}
