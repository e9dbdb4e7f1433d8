/*
 * Builds and animates a floating model made of a body part and a ring part that carries four small
 * mote cubes. createBodyLayer defines the parts under the names the constructor looks up. m_6973_
 * moves both parts from ageInTicks alone, and m_7695_ draws body then ring with the same light,
 * overlay and colour arguments.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.AtlasSprite;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class AtlasSpriteModel extends EntityModel<AtlasSprite> {

    private final ModelPart body;
    private final ModelPart ring;

    public AtlasSpriteModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.ring = root.m_171324_("ring");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The 8x8x8 cube spans -4..4 on every axis and the 10x2x10 slab spans y -1..1, so the slab
        // sticks out one unit past each side of the cube around its middle.
        parts.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4f, -4f, -4f, 8f, 8f, 8f)
                        .m_171514_(0, 16).m_171481_(-5f, -1f, -5f, 10f, 2f, 10f),
                PartPose.m_171419_(0f, 18f, 0f));
        // The ring has no cubes of its own; the motes are its children, so every value m_6973_
        // sets on the ring carries all four.
        PartDefinition ring = parts.m_171599_("ring", CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, 18f, 0f));
        // four motes spaced a quarter turn apart around the ring
        for (int i = 0; i < 4; i++) {
            // a steps through 0, π/2, π and 3π/2 for i = 0..3, and the 7f factor sets how far each
            // mote sits from the ring's origin.
            float a = (float) (Math.PI / 2.0 * i);
            ring.m_171599_("mote" + i, CubeListBuilder.m_171558_()
                            .m_171514_(32, 0).m_171481_(-1f, -1f, -1f, 2f, 2f, 2f),
                    PartPose.m_171419_(Mth.m_14089_(a) * 7f, 0f, Mth.m_14031_(a) * 7f));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(AtlasSprite sprite, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        float bob = Mth.m_14031_(ageInTicks * 0.15f) * 1.5f;
        // Both parts were built at y 18 and both get 18 plus the same bob, so they move together
        // and sit at their built height whenever bob is 0.
        this.body.f_104201_ = 18f + bob;
        this.body.f_104204_ = ageInTicks * 0.02f;
        this.ring.f_104201_ = 18f + bob;
        // The ring's value grows by 0.12 per tick against 0.02 for the body, six times as fast:
        // after 50 ticks they stand at 6 and 1.
        this.ring.f_104204_ = ageInTicks * 0.12f;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                               float r, float g, float b, float a) {
        this.body.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        this.ring.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
