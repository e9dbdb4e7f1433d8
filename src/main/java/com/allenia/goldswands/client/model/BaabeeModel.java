/*
 * Builds and animates a six-legged model with a head, and makes two layers from one recipe: a
 * plain body layer and a fur layer on the same part tree. Both layers use the same part names, so
 * this one constructor can bind either. m_6839_ caches two head values at partialTick, and m_6973_
 * then resets parts with m_233569_, lifts the whole model while it is off the ground and poses the
 * legs and head.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.BaabeeEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class BaabeeModel extends HierarchicalModel<BaabeeEntity> {

    private static final float HEAD_Y = 16f;
    private static final float[] LEG_X = {-2f, 2f, -2f, 2f, -2f, 2f};
    private static final float[] LEG_Z = {-2.5f, -2.5f, 0f, 0f, 2.5f, 2.5f};

    private final ModelPart root;
    private final ModelPart baabee;
    private final ModelPart head;
    private final ModelPart[] legs = new ModelPart[6];
    private float headXRot;
    private float headDrop;

    public BaabeeModel(ModelPart root) {
        this.root = root;
        this.baabee = root.m_171324_("baabee");
        this.head = this.baabee.m_171324_("head");
        for (int i = 0; i < this.legs.length; i++) {
            this.legs[i] = this.baabee.m_171324_("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        return create(false);
    }

    public static LayerDefinition createFurLayer() {
        return create(true);
    }

    /**
     * Both layers use the same box sizes and texture offsets; the fur layer only adds a
     * deformation of 1 on the body and 0.45 on the head, where the body layer uses 0.
     */
    private static LayerDefinition create(boolean fur) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        PartDefinition baabee = parts.m_171599_("baabee", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        baabee.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3f, -2.5f, -4f, 6f, 5f, 8f, new CubeDeformation(fur ? 1f : 0f)),
                PartPose.m_171419_(0f, 17f, 0f));
        baabee.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(28, 0).m_171488_(-2f, -2f, -4f, 4f, 4f, 4f, new CubeDeformation(fur ? 0.45f : 0f)),
                PartPose.m_171419_(0f, HEAD_Y, -4f));
        // the fur layer keeps the leg parts but gives them no cubes
        for (int i = 0; i < 6; i++) {
            CubeListBuilder leg = fur
                    ? CubeListBuilder.m_171558_()
                    : CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-0.5f, 0f, -0.5f, 1f, 3f, 1f);
            // Every leg part is still added to the fur layer, because the constructor looks up
            // "leg" + i and needs all six in either layer.
            baabee.m_171599_("leg" + i, leg, PartPose.m_171419_(LEG_X[i], 19.5f, LEG_Z[i]));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6839_(BaabeeEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        super.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        // The same scale of 1 lowers this head by 4 units, where the guard model uses 3; m_6839_
        // must run before m_6973_, which reads these fields.
        this.headDrop = entity.getHeadEatPositionScale(partialTick) * 4f;
        this.headXRot = entity.getHeadEatAngleScale(partialTick);
    }

    @Override
    public void m_6973_(BaabeeEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        boolean flying = !entity.m_20096_();
        // The bob replaces the value here instead of adding to it, and it is set back to 0 on the
        // ground, so lift from the last flight never carries over.
        this.baabee.f_104201_ = flying ? Mth.m_14031_(ageInTicks * 0.18f) * 0.6f : 0f;

        for (int i = 0; i < 6; i++) {
            float phase = (float) i * 1.05f;
            // In flight the legs hang at a base of 0.35 with each one offset by i * 1.05; on the
            // ground even and odd legs swing a half cycle apart and stay at 0 when limbSwingAmount
            // is 0.
            this.legs[i].f_104203_ = flying
                    ? 0.35f + Mth.m_14031_(ageInTicks * 0.5f + phase) * 0.25f
                    : Mth.m_14089_(limbSwing * 1.3f + (i % 2 == 0 ? 0f : (float) Math.PI)) * 1.2f * limbSwingAmount;
        }
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ = this.headXRot;
        // HEAD_Y is also the head's built y, so the head returns to its built position once
        // headDrop falls back to 0.
        this.head.f_104201_ = HEAD_Y + this.headDrop;
    }
}
