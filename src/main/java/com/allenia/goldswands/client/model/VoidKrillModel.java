/*
 * Builds and animates a small swimming creature model for VoidKrillEntity. createBodyLayer
 * describes a tree of parts under a single "body" part on a 64x32 texture, and the constructor
 * pulls the fourteen parts back out of the baked tree by the same string names. Each frame,
 * m_6973_ first restores every part's rest angles through resetPose and then adds time-driven sine
 * offsets, so offsets never build up across frames. m_7695_ draws only body, which carries every
 * other part as a descendant.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.VoidKrillEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * 虚空磷虾模型
 */
public class VoidKrillModel extends EntityModel<VoidKrillEntity> {

    /**
     * All fields belong to one tree; tail1, tail2 and fan form a chain, so any angle on tail1 also
     * moves tail2 and fan.
     */
    private final ModelPart body;
    private final ModelPart eye_l;
    private final ModelPart eye_r;
    private final ModelPart antenna_l;
    private final ModelPart antenna_r;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart fan;
    private final ModelPart leg_l0;
    private final ModelPart leg_r0;
    private final ModelPart leg_l1;
    private final ModelPart leg_r1;
    private final ModelPart leg_l2;
    private final ModelPart leg_r2;

    /**
     * root must come from the layer built by createBodyLayer, and every name must match one given
     * there. tail2 is looked up under tail1 and fan under tail2, not under body, following the
     * nesting in createBodyLayer.
     */
    public VoidKrillModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.eye_l = body.m_171324_("eye_l");
        this.eye_r = body.m_171324_("eye_r");
        this.antenna_l = body.m_171324_("antenna_l");
        this.antenna_r = body.m_171324_("antenna_r");
        this.tail1 = body.m_171324_("tail1");
        this.tail2 = tail1.m_171324_("tail2");
        this.fan = tail2.m_171324_("fan");
        this.leg_l0 = body.m_171324_("leg_l0");
        this.leg_r0 = body.m_171324_("leg_r0");
        this.leg_l1 = body.m_171324_("leg_l1");
        this.leg_r1 = body.m_171324_("leg_r1");
        this.leg_l2 = body.m_171324_("leg_l2");
        this.leg_r2 = body.m_171324_("leg_r2");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.m_171576_();

        // 材质贴图大小 64x32
        PartDefinition body = partDefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -2.0F, -4.0F, 4.0F, 3.0F, 7.0F)
                .m_171514_(0, 10).m_171481_(-1.0F, -3.0F, -4.0F, 2.0F, 1.0F, 6.0F)
                .m_171514_(38, 10).m_171481_(0.0F, -2.0F, -7.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171423_(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The eyes and antennae are pinned at z -4, the front face of the main 7-deep body box
        // that starts at z -4.
        body.m_171599_("eye_l", CubeListBuilder.m_171558_()
                .m_171514_(60, 10).m_171481_(0.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.0F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));

        body.m_171599_("eye_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 17).m_171481_(-1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.0F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));

        // The antennae rest at -0.34907 pitch and mirrored yaw of plus or minus 0.43633. resetPose
        // repeats these exact numbers, so changing them here alone would make the rest pose jump
        // after the first animated frame.
        body.m_171599_("antenna_l", CubeListBuilder.m_171558_()
                .m_171514_(22, 0).m_171481_(0.0F, 0.0F, -8.0F, 1.0F, 1.0F, 8.0F),
                PartPose.m_171423_(1.0F, -1.0F, -4.0F, -0.34907F, 0.43633F, 0.0F));

        body.m_171599_("antenna_r", CubeListBuilder.m_171558_()
                .m_171514_(40, 0).m_171481_(-1.0F, 0.0F, -8.0F, 1.0F, 1.0F, 8.0F),
                PartPose.m_171423_(-1.0F, -1.0F, -4.0F, -0.34907F, -0.43633F, 0.0F));

        // tail2 sits 3 along z from tail1, and fan sits 3 from tail2, matching the 3-deep box of
        // each parent, so each piece starts where the previous one ends.
        PartDefinition tail1 = body.m_171599_("tail1", CubeListBuilder.m_171558_()
                .m_171514_(16, 10).m_171481_(-2.0F, -1.0F, 0.0F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171423_(0.0F, -1.0F, 3.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition tail2 = tail1.m_171599_("tail2", CubeListBuilder.m_171558_()
                .m_171514_(28, 10).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));

        tail2.m_171599_("fan", CubeListBuilder.m_171558_()
                .m_171514_(46, 10).m_171481_(-2.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));

        // 腿部
        body.m_171599_("leg_l0", CubeListBuilder.m_171558_()
                .m_171514_(4, 17).m_171481_(0.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.0F, 1.0F, -2.0F, 0.0F, 0.0F, 0.69813F));

        // Left legs extend along +x from their pivot and right legs along -x, with the roll of
        // 0.69813 sign-mirrored. The three pairs sit at z -2, 0 and 2.
        body.m_171599_("leg_r0", CubeListBuilder.m_171558_()
                .m_171514_(12, 17).m_171481_(-3.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.0F, 1.0F, -2.0F, 0.0F, 0.0F, -0.69813F));

        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(20, 17).m_171481_(0.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.69813F));

        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(28, 17).m_171481_(-3.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.0F, 1.0F, 0.0F, 0.0F, 0.0F, -0.69813F));

        body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(36, 17).m_171481_(0.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.0F, 1.0F, 2.0F, 0.0F, 0.0F, 0.69813F));

        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(44, 17).m_171481_(-3.0F, 0.0F, 0.0F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.0F, 1.0F, 2.0F, 0.0F, 0.0F, -0.69813F));

        // The 64 by 32 size given here is the space the texture offsets above are measured in, so
        // an offset such as 60,10 for eye_l must fit inside it.
        return LayerDefinition.m_171565_(meshDefinition, 64, 32);
    }

    /**
     * Writes back each part's rest angles, copied from the last three pose values in
     * createBodyLayer. The two lists must stay identical, or the model drifts away from its baked
     * pose once animation starts.
     */
    private void resetPose() {
        body.f_104203_ = 0.0F;
        body.f_104204_ = 0.0F;
        body.f_104205_ = 0.0F;

        eye_l.f_104203_ = 0.0F;
        eye_l.f_104204_ = 0.0F;
        eye_l.f_104205_ = 0.0F;

        eye_r.f_104203_ = 0.0F;
        eye_r.f_104204_ = 0.0F;
        eye_r.f_104205_ = 0.0F;

        antenna_l.f_104203_ = -0.34907F;
        antenna_l.f_104204_ = 0.43633F;
        antenna_l.f_104205_ = 0.0F;

        antenna_r.f_104203_ = -0.34907F;
        antenna_r.f_104204_ = -0.43633F;
        antenna_r.f_104205_ = 0.0F;

        tail1.f_104203_ = 0.0F;
        tail1.f_104204_ = 0.0F;
        tail1.f_104205_ = 0.0F;

        tail2.f_104203_ = 0.0F;
        tail2.f_104204_ = 0.0F;
        tail2.f_104205_ = 0.0F;

        fan.f_104203_ = 0.0F;
        fan.f_104204_ = 0.0F;
        fan.f_104205_ = 0.0F;

        leg_l0.f_104203_ = 0.0F;
        leg_l0.f_104204_ = 0.0F;
        leg_l0.f_104205_ = 0.69813F;

        leg_r0.f_104203_ = 0.0F;
        leg_r0.f_104204_ = 0.0F;
        leg_r0.f_104205_ = -0.69813F;

        leg_l1.f_104203_ = 0.0F;
        leg_l1.f_104204_ = 0.0F;
        leg_l1.f_104205_ = 0.69813F;

        leg_r1.f_104203_ = 0.0F;
        leg_r1.f_104204_ = 0.0F;
        leg_r1.f_104205_ = -0.69813F;

        leg_l2.f_104203_ = 0.0F;
        leg_l2.f_104204_ = 0.0F;
        leg_l2.f_104205_ = 0.69813F;

        leg_r2.f_104203_ = 0.0F;
        leg_r2.f_104204_ = 0.0F;
        leg_r2.f_104205_ = -0.69813F;
    }

    @Override
    public void m_6973_(VoidKrillEntity entity, float limbSwing, float limbSwingAmount, float age, float netHeadYaw, float headPitch) {
        // The reset must come first because every line below adds to the angles with += or -=.
        // Without it, offsets would pile up each frame and parts would spin without bound.
        this.resetPose();

        // 头部与游动
        this.body.f_104203_ += headPitch * ((float)Math.PI / 180F) * 0.6F;
        // The three tail pieces share the frequency age × 0.6 but each lags 0.8 rad behind the one
        // before. Because each piece is the child of the previous one, their pitches add up and
        // form a wave running out to the fan.
        this.tail1.f_104203_ += Mth.m_14031_(age * 0.6F) * 0.25F;
        this.tail2.f_104203_ += Mth.m_14031_(age * 0.6F - 0.8F) * 0.3F;
        this.fan.f_104203_ += Mth.m_14031_(age * 0.6F - 1.6F) * 0.3F;

        // 腿部移动
        ModelPart[] lefts = {leg_l0, leg_l1, leg_l2};
        ModelPart[] rights = {leg_r0, leg_r1, leg_r2};
        for (int i = 0; i < 3; i++) {
            // Each leg pair is shifted 1.3 rad in phase from the pair before. Left legs add the
            // swing and right legs subtract it, so the mirrored rolls stay symmetric. Left legs
            // range from about 0.30 to 1.10 around the 0.69813 rest.
            float swing = Mth.m_14031_(age * 1.2F + (float)i * 1.3F) * 0.4F;
            lefts[i].f_104205_ += swing;
            rights[i].f_104205_ -= swing;
        }

        // 触角
        antenna_l.f_104204_ += Mth.m_14031_(age * 0.2F) * 0.2F;
        antenna_r.f_104204_ -= Mth.m_14031_(age * 0.2F + 1.0F) * 0.2F;
    }

    @Override
    public void m_7695_(PoseStack matrixStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        // body is the only child of the root and holds every other part, so rendering it draws the
        // whole model.
        body.m_104306_(matrixStack, buffer, light, overlay, r, g, b, a);
    }
}
