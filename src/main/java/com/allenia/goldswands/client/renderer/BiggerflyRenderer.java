/*
 * Reuses the butterfly renderer and its drawing, making it five times larger with a bigger shadow.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.ButterflyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** The butterfly renderer drawn at 5x scale with a larger shadow. */
public class BiggerflyRenderer extends ButterflyRenderer {

    private static final float SCALE = 5.0F;

    public BiggerflyRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Set after super, so it replaces the shadow radius the butterfly renderer set.
        this.f_114477_ = 0.75F; // shadow radius
    }

    @Override
    protected void m_7546_(ButterflyEntity entity, PoseStack poseStack, float partialTick) {
        // Uniform 5x scale in place of the parent's own scale step.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }
}
