/*
 * Draws the Baa Guard with its own model, baked from the BAA_GUARD layer, and a fixed texture.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.BaaGuardModel;
import com.allenia.goldswands.entity.BaaGuardEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Baa Guard with its own texture. */
public class BaaGuardRenderer extends MobRenderer<BaaGuardEntity, BaaGuardModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/baa_guard.png");

    public BaaGuardRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.3; the model comes from the context's baked model set.
        super(context, new BaaGuardModel(context.m_174023_(ModModelLayers.BAA_GUARD)), 0.3F);
    }

    /**
     * One texture for every Baa Guard, so nothing in the entity changes how it looks.
     */
    @Override
    public ResourceLocation m_5478_(BaaGuardEntity entity) {
        return TEXTURE;
    }
}
