/*
 * Reuses the butterfly renderer for a giant version. It scales the model 25 times, moves it a
 * fixed amount in the scaled space and sets a shadow radius of 4.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.ButterflyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * A giant butterfly: the butterfly renderer scaled up 25x with a large shadow.
 */
public class MotheraRenderer extends ButterflyRenderer {

    private static final float SCALE = 25.0F;
    private static final float MODEL_DROP_BLOCKS = 4.4F;

    public MotheraRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 4.0F;
    }

    @Override
    protected void m_7546_(ButterflyEntity entity, PoseStack poseStack, float partialTick) {
        // The translation comes after the scale, so 0.176 model units moves the model 25 times as
        // far, which is 4.4 blocks.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        // lift the scaled model by a fixed offset in model units
        poseStack.m_252880_(0.0F, 0.176F, 0.0F);
    }
}
