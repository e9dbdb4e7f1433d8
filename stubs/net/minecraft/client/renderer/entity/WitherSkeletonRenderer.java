// Stand-in for Minecraft's WitherSkeletonRenderer: the skeleton renderer scaled 1.2 with the wither texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class WitherSkeletonRenderer extends SkeletonRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/skeleton/wither_skeleton.png");

    public WitherSkeletonRenderer(EntityRendererProvider.Context context) {
        // Only the body layer is passed; the real renderer also passes wither skeleton armour
        // layers.
        super(context, ModelLayers.vanilla("wither_skeleton"));
    }

    @Override
    protected void m_7546_(AbstractSkeleton entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return TEXTURE;
    }
}
