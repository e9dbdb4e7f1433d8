/*
 * Builds and animates a crawling larva model: a head and three body segments lined up along z,
 * plus six legs, all under one "larva" part set at y 21. m_6973_ runs every part through
 * m_233569_, sends one wave down the segments with a growing lag, swells the two middle segments
 * and swings the legs from limbSwing.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.BaabeeLarvaEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class BaabeeLarvaModel extends HierarchicalModel<BaabeeLarvaEntity> {

    /**
     * Three leg pairs at z -4, -1 and 2, the last pair pulled in to x ±2.
     */
    private static final float[] LEG_X = {-2.5f, 2.5f, -2.5f, 2.5f, -2f, 2f};
    private static final float[] LEG_Z = {-4f, -4f, -1f, -1f, 2f, 2f};

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart front;
    private final ModelPart middle;
    private final ModelPart tail;
    private final ModelPart[] legs = new ModelPart[6];

    public BaabeeLarvaModel(ModelPart root) {
        this.root = root;
        ModelPart larva = root.m_171324_("larva");
        this.head = larva.m_171324_("head");
        this.front = larva.m_171324_("front");
        this.middle = larva.m_171324_("middle");
        this.tail = larva.m_171324_("tail");
        for (int i = 0; i < this.legs.length; i++) {
            this.legs[i] = larva.m_171324_("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        PartDefinition larva = parts.m_171599_("larva", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 21f, 0f));

        // With their pivots and box depths the pieces fill z -8..-5 for the head, -5..0 for front,
        // 0..4 for middle and 4..7 for tail, so each one starts where the last one ends.
        larva.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-2.5f, -2.5f, -3f, 5f, 5f, 3f),
                PartPose.m_171419_(0f, 0.5f, -5f));
        larva.m_171599_("front", CubeListBuilder.m_171558_()
                        .m_171514_(16, 0).m_171481_(-3f, -3f, -2.5f, 6f, 6f, 5f),
                PartPose.m_171419_(0f, 0f, -2.5f));
        larva.m_171599_("middle", CubeListBuilder.m_171558_()
                        .m_171514_(38, 0).m_171481_(-2.5f, -2.5f, -2f, 5f, 5f, 4f),
                PartPose.m_171419_(0f, 0.5f, 2f));
        larva.m_171599_("tail", CubeListBuilder.m_171558_()
                        .m_171514_(0, 11).m_171481_(-2f, -2f, -1.5f, 4f, 4f, 3f),
                PartPose.m_171419_(0f, 1f, 5.5f));
        for (int i = 0; i < 6; i++) {
            larva.m_171599_("leg" + i, CubeListBuilder.m_171558_()
                            .m_171514_(14, 11).m_171481_(-0.5f, 0f, -0.5f, 1f, 2f, 1f),
                    PartPose.m_171419_(LEG_X[i], 1f, LEG_Z[i]));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(BaabeeLarvaEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // At rest the wave advances 0.15 per tick; at a limbSwingAmount of 1 it advances 0.75,
        // five times as fast.
        float speed = 0.15f + limbSwingAmount * 0.6f;
        float wave = ageInTicks * speed;
        // The head leads and each segment lags 0.8 more behind it (0, 0.8, 1.6, 2.4), so the
        // motion runs from head to tail; the head also turns by half of netHeadYaw converted from
        // degrees to radians.
        this.head.f_104204_ = Mth.m_14031_(wave) * 0.25f + netHeadYaw * ((float) Math.PI / 180f) * 0.5f;
        this.front.f_104204_ = Mth.m_14031_(wave - 0.8f) * 0.12f;
        this.middle.f_104204_ = Mth.m_14031_(wave - 1.6f) * 0.2f;
        this.tail.f_104204_ = Mth.m_14031_(wave - 2.4f) * 0.3f;
        // The same lags drive a sideways shift on middle and tail, 0.4 and 0.7 units, so the rear
        // sways most.
        this.middle.f_104200_ = Mth.m_14031_(wave - 1.6f) * 0.4f;
        this.tail.f_104200_ = Mth.m_14031_(wave - 2.4f) * 0.7f;

        // breathe is centred on 1 with a 0.04 factor and is given to front and middle only.
        float breathe = 1f + Mth.m_14031_(ageInTicks * 0.1f) * 0.04f;
        this.front.f_233554_ = breathe;
        this.middle.f_233554_ = breathe;

        for (int i = 0; i < 6; i++) {
            // Each leg is offset by i * 1.3 so no two legs move in step, and the whole swing
            // scales with limbSwingAmount, so a still larva keeps its legs at 0.
            this.legs[i].f_104203_ = Mth.m_14089_(limbSwing * 2f + i * 1.3f) * 0.8f * limbSwingAmount;
        }
    }
}
