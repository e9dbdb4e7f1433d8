/*
 * Builds and animates the Stonebird: a stone body with a head and beak in front, two wings at its
 * sides, a tail and two legs, all under one "body" part. m_6973_ resets every part, turns the head
 * with the look angles, flaps the wings from ageInTicks (faster while airborne) and swings the
 * legs from limbSwing.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.StonebirdEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class StonebirdModel extends HierarchicalModel<StonebirdEntity> {

    /**
     * Returned from m_142109_; every part under it is reset at the start of each m_6973_ call.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * These names must match those created in createBodyLayer. The head, wings and legs are
     * children of "body", so they are looked up there. The tail is never animated, so it is not
     * kept.
     */
    public StonebirdModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.leftWing = body.m_171324_("left_wing");
        this.rightWing = body.m_171324_("right_wing");
        this.leftLeg = body.m_171324_("left_leg");
        this.rightLeg = body.m_171324_("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // The body pivot sits at y 17, and the 6×6×8 cube is centred on it. Child poses are
        // relative to this pivot, so they move with the body.
        PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3f, -3f, -4f, 6f, 6f, 8f),
                PartPose.m_171419_(0f, 17f, 0f));
        // The first cube is the skull and the second is the beak. The beak spans z −5 to −3, so it
        // sticks out in front of the skull's face at z −3.
        body.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 14).m_171481_(-2f, -4f, -3f, 4f, 4f, 4f)
                        .m_171514_(16, 14).m_171481_(-1f, -2.5f, -5f, 2f, 1f, 2f),
                PartPose.m_171419_(0f, -2f, -4f));
        // The pivot is at x 3, the body's side, and the cube runs from 0 to 1 on x, so a
        // z-rotation hinges the wing at the body edge. The right wing mirrors this at −3 with its
        // cube from −1 to 0.
        body.m_171599_("left_wing", CubeListBuilder.m_171558_()
                        .m_171514_(28, 0).m_171481_(0f, 0f, -3f, 1f, 5f, 7f),
                PartPose.m_171419_(3f, -2f, 0f));
        body.m_171599_("right_wing", CubeListBuilder.m_171558_()
                        .m_171514_(28, 12).m_171481_(-1f, 0f, -3f, 1f, 5f, 7f),
                PartPose.m_171419_(-3f, -2f, 0f));
        body.m_171599_("tail", CubeListBuilder.m_171558_()
                        .m_171514_(0, 22).m_171481_(-2f, -1f, 0f, 4f, 1f, 4f),
                PartPose.m_171419_(0f, -1f, 4f));
        // Both legs share UV 24,22. Their pivot y of 3 is the underside of the body cube, which
        // spans −3 to 3, so an x-rotation swings each leg from the hip.
        body.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(24, 22).m_171481_(-0.5f, 0f, -0.5f, 1f, 4f, 1f),
                PartPose.m_171419_(1.5f, 3f, 0f));
        body.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(24, 22).m_171481_(-0.5f, 0f, -0.5f, 1f, 4f, 1f),
                PartPose.m_171419_(-1.5f, 3f, 0f));
        // Every UV offset above must fit inside this 64×32 texture.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(StonebirdEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Resetting first means any pose field not assigned below starts from the baked pose and
        // not from the last frame's value.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Converts degrees to radians; for example, 90° becomes about 1.571.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180f);
        // Airborne birds beat their wings three times as fast as grounded ones fidget.
        float speed = entity.m_20096_() ? 0.2f : 0.6f;
        // m_14089_ is cosine. The amplitude is 0.1 rad on the ground and 0.9 in the air. At
        // ageInTicks 0 an airborne bird gets cos 0 × 0.9 = 0.9 rad. One beat lasts 2π/0.6 ≈ 10.5
        // ticks in the air and about 31.4 ticks on the ground.
        float flap = Mth.m_14089_(ageInTicks * speed) * (entity.m_20096_() ? 0.1f : 0.9f);
        // Opposite signs mirror the z-rotation, so both wings lift and fall together.
        this.leftWing.f_104205_ = -flap;
        this.rightWing.f_104205_ = flap;
        // A full stride takes 2π/0.6662 ≈ 9.43 units of limbSwing. The right leg is shifted by π
        // so it swings opposite the left. A limbSwingAmount of 0 keeps both legs straight.
        this.leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        this.rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662f + (float) Math.PI) * 1.4f * limbSwingAmount;
    }
}
