/*
 * Builds and animates a six-legged model with a head, two flat wings and a body part that all hang
 * under one "guard" part. createBodyLayer defines the tree and the constructor finds each part by
 * the same names. m_6839_ caches two head values from the entity at partialTick, and m_6973_ then
 * runs every part through m_233569_ and poses the guard, wings, legs and head. Which of two motion
 * sets is used depends only on whether m_20096_ returns false.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.BaaGuardEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class BaaGuardModel extends HierarchicalModel<BaaGuardEntity> {

    private static final float HEAD_Y = -1f;
    /**
     * Six legs in three pairs along z at -3, 0 and 3; even indices sit at negative x and odd ones
     * at positive x.
     */
    private static final float[] LEG_X = {-2.5f, 2.5f, -2.5f, 2.5f, -2.5f, 2.5f};
    private static final float[] LEG_Z = {-3f, -3f, 0f, 0f, 3f, 3f};

    private final ModelPart root;
    private final ModelPart guard;
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart[] legs = new ModelPart[6];
    /**
     * Written only by m_6839_ and read by m_6973_, so m_6839_ has to run first in a frame or the
     * head uses the previous frame's values.
     */
    private float headXRot;
    private float headDrop;

    public BaaGuardModel(ModelPart root) {
        this.root = root;
        this.guard = root.m_171324_("guard");
        this.head = this.guard.m_171324_("head");
        this.rightWing = this.guard.m_171324_("right_wing");
        this.leftWing = this.guard.m_171324_("left_wing");
        for (int i = 0; i < this.legs.length; i++) {
            this.legs[i] = this.guard.m_171324_("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // The main box spans z -5..5 and the 1x1x3 cube starts at z 5, so it sticks out behind it.
        PartDefinition guard = parts.m_171599_("guard", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4f, -3f, -5f, 8f, 6f, 10f)
                        .m_171514_(0, 16).m_171481_(-4.5f, -3.5f, -3f, 9f, 4f, 6f)
                        .m_171514_(14, 26).m_171481_(-0.5f, -0.5f, 5f, 1f, 1f, 3f),
                PartPose.m_171419_(0f, 16.5f, 0f));

        guard.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(36, 0).m_171481_(-2.5f, -2.5f, -5f, 5f, 5f, 5f)
                        .m_171514_(36, 10).m_171481_(-3f, -3.5f, -5.5f, 6f, 3f, 6f)
                        .m_171514_(0, 26).m_171481_(-0.5f, -5.5f, -5f, 1f, 3f, 6f),
                PartPose.m_171419_(0f, HEAD_Y, -5f));

        // Each wing is a 7x0x4 plane; the right one spans x -7..0 from a pivot at x -2 and the
        // left spans 0..7 from x 2, so each reaches outward on its own side.
        guard.m_171599_("right_wing", CubeListBuilder.m_171558_()
                        .m_171514_(22, 26).m_171481_(-7f, 0f, 0f, 7f, 0f, 4f),
                PartPose.m_171419_(-2f, -3.5f, -1f));
        guard.m_171599_("left_wing", CubeListBuilder.m_171558_()
                        .m_171514_(22, 26).m_171480_().m_171481_(0f, 0f, 0f, 7f, 0f, 4f),
                PartPose.m_171419_(2f, -3.5f, -1f));

        for (int i = 0; i < 6; i++) {
            guard.m_171599_("leg" + i, CubeListBuilder.m_171558_()
                            .m_171514_(44, 26).m_171481_(-0.5f, 0f, -0.5f, 1f, 3f, 1f),
                    PartPose.m_171419_(LEG_X[i], 3f, LEG_Z[i]));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6839_(BaaGuardEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        super.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        this.headDrop = entity.getHeadEatPositionScale(partialTick) * 3f;
        this.headXRot = entity.getHeadEatAngleScale(partialTick);
    }

    @Override
    public void m_6973_(BaaGuardEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        boolean flying = !entity.m_20096_();
        // += adds the bob to whatever value m_233569_ left on the guard, rather than replacing it.
        this.guard.f_104201_ += flying ? Mth.m_14031_(ageInTicks * 0.18f) * 0.6f : 0f;

        float flapAngle = flying ? Mth.m_14031_(ageInTicks * 2.2f) * 0.6f : 0f;
        // The wings get opposite signs, so they rest at 0.3 and -0.3 on the ground, where
        // flapAngle is 0, and move as mirror images while flying.
        this.rightWing.f_104205_ = 0.3f + flapAngle;
        this.leftWing.f_104205_ = -0.3f - flapAngle;

        for (int i = 0; i < 6; i++) {
            // On the ground even legs use phase 0 and odd legs π, so the two sides swing against
            // each other, and a limbSwingAmount of 0 leaves every leg at 0. In flight each leg is
            // offset by i * 1.05, so leg 5 runs 5.25 ahead of leg 0 around a base of 0.35.
            this.legs[i].f_104203_ = flying
                    ? 0.35f + Mth.m_14031_(ageInTicks * 0.5f + i * 1.05f) * 0.25f
                    : Mth.m_14089_(limbSwing * 1.3f + (i % 2 == 0 ? 0f : (float) Math.PI)) * 1.2f * limbSwingAmount;
        }
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ = this.headXRot;
        // HEAD_Y is also the head's built y, so a headDrop of 0 keeps it at its built height and
        // the cached scale of 1 would lower it by 3.
        this.head.f_104201_ = HEAD_Y + this.headDrop;
    }
}
