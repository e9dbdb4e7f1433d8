// Stand-in for Minecraft's SkeletonRenderer: a humanoid renderer with the skeleton model; drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends HumanoidMobRenderer<AbstractSkeleton, SkeletonModel<AbstractSkeleton>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        this(context, ModelLayers.f_171236_);
    }

    public SkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        // No armour layer is added; the real renderer adds inner and outer skeleton armour.
        super(context, new SkeletonModel<>(context.m_174023_(layer)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return TEXTURE;
    }
}
