/*
 * Draws the floating cloud entity from a single baked part. createLayer defines a flat base slab
 * with puffs on top and rims around it on a 128x128 texture. The constructor bakes that layer
 * through ModModelLayers.FLOATING_CLOUD, so createLayer must be registered under that layer. Each
 * frame, the model bobs, turns to the entity's yaw, mirrors and draws, and then the base renderer
 * runs with the restored pose.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.entity.FloatingCloudEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FloatingCloudRenderer extends EntityRenderer<FloatingCloudEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/floating_cloud.png");
    private final ModelPart model;

    public FloatingCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = context.m_174023_(ModModelLayers.FLOATING_CLOUD);
        // The shadow radius is fixed at 0.8 for every cloud.
        this.f_114477_ = 0.8F;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The base slab is 24 by 5 by 20, and the four puffs rise above it to y -10. Puffs share
        // UV row 30 and rims share row 60, so they reuse the same texture region.
        root.m_171599_("cloud", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-12.0F, -5.0F, -10.0F, 24.0F, 5.0F, 20.0F)
                .m_171514_(0, 30).m_171481_(-10.0F, -9.0F, -7.0F, 10.0F, 4.0F, 10.0F)
                .m_171514_(0, 30).m_171481_(1.0F, -8.0F, -8.0F, 9.0F, 3.0F, 9.0F)
                .m_171514_(0, 30).m_171481_(-5.0F, -10.0F, 2.0F, 9.0F, 5.0F, 7.0F)
                .m_171514_(0, 60).m_171481_(-15.0F, -4.0F, -6.0F, 3.0F, 3.0F, 11.0F)
                .m_171514_(0, 60).m_171481_(12.0F, -4.0F, -4.0F, 3.0F, 3.0F, 9.0F)
                .m_171514_(0, 60).m_171481_(-7.0F, -4.0F, -13.0F, 12.0F, 3.0F, 3.0F)
                .m_171514_(0, 60).m_171481_(-5.0F, -4.0F, 10.0F, 11.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // The texture size 128x128 must match the floating_cloud.png art, or the UV rows 0, 30 and
        // 60 land in the wrong place.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7392_(FloatingCloudEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        // The phase is the age in ticks plus partialTick, so the bob moves smoothly between ticks.
        // It advances 0.08 per tick, with an amplitude of 0.04 blocks.
        float bob = Mth.m_14031_((entity.f_19797_ + partialTick) * 0.08F) * 0.04F;
        // The model sits 1.5 blocks above the entity position, plus the bob.
        poseStack.m_85837_(0.0, 1.5 + bob, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // Mirroring X and Y undoes the upside-down model space of the part, while Z is kept.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        this.model.m_104301_(poseStack,
                buffers.m_6299_(RenderType.m_110458_(TEXTURE)),
                light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        // The base renderer runs after the pose is restored, so its own drawing does not see the
        // bob, turn or mirror.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FloatingCloudEntity entity) {
        return TEXTURE;
    }
}
