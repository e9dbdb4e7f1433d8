/*
 * Reuses the vanilla frog renderer for the Frog Lord, scaling the model and the shadow by the
 * lord's sizeScale. The overridden render and scale methods both go through the public helpers,
 * which only act when the frog is a FrogLordEntity. Plain frogs get the vanilla scale and draw
 * path.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.FrogLordEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FrogRenderer;
import net.minecraft.world.entity.animal.frog.Frog;

public class FrogLordRenderer extends FrogRenderer {

    // vanilla frog shadow radius, scaled with the lord's size
    private static final float BASE_SHADOW = 0.3F;

    public FrogLordRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The shadow radius is set before the vanilla draw, so the shadow drawn in this same pass uses
     * it: sizeScale 3 gives 0.3 times 3, or 0.9.
     */
    public void render(Frog frog, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        if (frog instanceof FrogLordEntity lord) {
            f_114477_ = BASE_SHADOW * lord.sizeScale();
        }
        // This calls the superclass method directly. Calling this.m_7392_ would route back into
        // render and never end.
        super.m_7392_(frog, yaw, partialTick, poseStack, buffers, light);
    }

    protected void scale(Frog frog, PoseStack poseStack, float partialTick) {
        if (frog instanceof FrogLordEntity lord) {
            float s = lord.sizeScale();
            // Scaling is uniform on all three axes, so the lord keeps the frog's proportions.
            poseStack.m_85841_(s, s, s);
        }
    }

    @Override
    public void m_7392_(Frog frog, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Both overrides only forward to the helpers, so changes belong in render and scale.
        render(frog, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    protected void m_7546_(Frog frog, PoseStack poseStack, float partialTick) {
        scale(frog, poseStack, partialTick);
    }
}
