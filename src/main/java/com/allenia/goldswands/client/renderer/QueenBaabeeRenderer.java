/*
 * Draws the Queen Baabee with its own model and texture through the standard mob renderer, scaling
 * the model 2.4 times.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.QueenBaabeeModel;
import com.allenia.goldswands.entity.QueenBaabeeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * The Queen Baabee, drawn at 2.4x scale.
 */
public class QueenBaabeeRenderer extends MobRenderer<QueenBaabeeEntity, QueenBaabeeModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/queen_baabee.png");
    private static final float SCALE = 2.4f;

    public QueenBaabeeRenderer(EntityRendererProvider.Context context) {
        // The shadow radius of 1.2 is passed here and is not affected by the model scale.
        super(context, new QueenBaabeeModel(context.m_174023_(ModModelLayers.QUEEN_BAABEE)), 1.2F);
    }

    @Override
    public ResourceLocation m_5478_(QueenBaabeeEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(QueenBaabeeEntity entity, PoseStack poseStack, float partialTick) {
        // The scale is uniform and the same for every queen.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }
}
