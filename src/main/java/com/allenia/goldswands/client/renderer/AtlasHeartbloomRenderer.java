/*
 * Draws the Atlas Heartbloom with its own model and texture, scaled up 2.4 times. It keeps a
 * minimum block light so it stays visible in dark places.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.AtlasHeartbloomModel;
import com.allenia.goldswands.entity.AtlasHeartbloom;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Atlas Heartbloom with its own texture, scaled up.
 */
public class AtlasHeartbloomRenderer extends MobRenderer<AtlasHeartbloom, AtlasHeartbloomModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/atlas_heartbloom.png");

    /** Render scale. */
    private static final float SCALE = 2.4F;

    public AtlasHeartbloomRenderer(EntityRendererProvider.Context ctx) {
        // Shadow radius 2.0; the model is baked from the ATLAS_HEARTBLOOM layer.
        super(ctx, new AtlasHeartbloomModel(ctx.m_174023_(ModModelLayers.ATLAS_HEARTBLOOM)), 2.0F);
    }

    @Override
    protected void m_7546_(AtlasHeartbloom entity, PoseStack poseStack, float partialTicks) {
        // Uniform 2.4 scale, so a model one unit tall draws 2.4 blocks tall.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Floor the block light so it never reads pitch black. */
    @Override
    protected int m_6086_(AtlasHeartbloom entity, BlockPos pos) {
        // Takes the greater of 10 and the normal value. A block light of 3 becomes 10, while 14
        // stays 14.
        return Math.max(10, super.m_6086_(entity, pos));
    }

    @Override
    public ResourceLocation m_5478_(AtlasHeartbloom entity) {
        return TEXTURE;
    }
}
