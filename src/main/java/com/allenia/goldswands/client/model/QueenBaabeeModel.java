/*
 * Defines the queen baabee's geometry and animates it each frame from the entity's age, head
 * angles and diving flag. createBodyLayer builds a tree with body as the only top part and head,
 * abdomen, four wings and six legs beneath it; the constructor fetches those parts by the same
 * names, so the names must match. Because every part hangs from body, the body's bob and dive tilt
 * in m_6973_ carry the whole model, and the other parts add their own motion on top. m_6973_ first
 * restores each part to its layer pose, so each frame's values replace the last frame's instead of
 * adding to them.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.QueenBaabeeEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/**
 * The model's root is the part passed to the constructor, and m_142109_ hands it back so the reset
 * in m_6973_ reaches every part.
 */
public class QueenBaabeeModel extends HierarchicalModel<QueenBaabeeEntity> {
    /**
     * Leg pivots are paired by index into three rows at z −3, 0 and 3; even indices sit at x −3
     * and odd ones at x +3.
     */
    private static final float[] LEG_X = {-3.0F, 3.0F, -3.0F, 3.0F, -3.0F, 3.0F};
    private static final float[] LEG_Z = {-3.0F, -3.0F, 0.0F, 0.0F, 3.0F, 3.0F};

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart abdomen;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart rightHindWing;
    private final ModelPart leftHindWing;
    /**
     * Filled by leg index 0–5. The array size must match both loops and the leg names built in
     * createBodyLayer.
     */
    private final ModelPart[] legs = new ModelPart[6];

    public QueenBaabeeModel(ModelPart root) {
        super(RenderType::m_110473_);
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.abdomen = this.body.m_171324_("abdomen");
        this.rightWing = this.body.m_171324_("right_wing");
        this.leftWing = this.body.m_171324_("left_wing");
        this.rightHindWing = this.body.m_171324_("right_hind_wing");
        this.leftHindWing = this.body.m_171324_("left_hind_wing");
        for (int i = 0; i < 6; i++) {
            this.legs[i] = this.body.m_171324_("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The body box spans y −3.5 to 3.5 and z −4.5 to 4.5 around a pivot at y 14, and the other
        // parts are placed against these faces.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-4.0F, -3.5F, -4.5F, 8.0F, 7.0F, 9.0F),
                PartPose.m_171419_(0.0F, 14.0F, 0.0F));

        // The abdomen hinges at the body's rear and rests at pitch −0.3, the same centre m_6973_
        // swings it around. Its second box is a 1×1×2 tip past its 7-unit length.
        body.m_171599_("abdomen", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171481_(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 7.0F)
                        .m_171514_(26, 16)
                        .m_171481_(-0.5F, -0.5F, 7.0F, 1.0F, 1.0F, 2.0F),
                PartPose.m_171423_(0.0F, 0.5F, 4.0F, -0.3F, 0.0F, 0.0F));

        // The head hinges at the body's front face, z −4.5.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(34, 0)
                        .m_171481_(-3.0F, -3.0F, -5.0F, 6.0F, 6.0F, 5.0F)
                        .m_171514_(56, 0)
                        .m_171481_(-3.5F, -4.0F, -4.0F, 7.0F, 3.0F, 4.0F),
                PartPose.m_171419_(0.0F, -1.0F, -4.5F));

        // The crown is a 5×2×5 band with four 1-unit corner points on top and a taller 1.5-unit
        // point at the front centre.
        head.m_171599_("crown", CubeListBuilder.m_171558_()
                        .m_171514_(78, 0)
                        .m_171481_(-2.5F, -6.0F, -3.5F, 5.0F, 2.0F, 5.0F)
                        .m_171514_(98, 0)
                        .m_171481_(-2.5F, -7.0F, -3.5F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(98, 0)
                        .m_171481_(1.5F, -7.0F, -3.5F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(98, 0)
                        .m_171481_(-2.5F, -7.0F, 0.5F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(98, 0)
                        .m_171481_(1.5F, -7.0F, 0.5F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(98, 0)
                        .m_171481_(-0.5F, -7.5F, -3.5F, 1.0F, 1.5F, 1.0F),
                PartPose.f_171404_);

        head.m_171599_("antennae", CubeListBuilder.m_171558_()
                        .m_171514_(102, 0)
                        .m_171481_(-2.5F, -3.0F, -5.0F, 1.0F, 3.0F, 1.0F)
                        .m_171514_(102, 0)
                        .m_171481_(1.5F, -3.0F, -5.0F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(0.0F, -2.0F, 0.0F, -0.5F, 0.0F, 0.0F));

        // Wings are boxes with zero height, so they are flat. The left ones reuse the right ones'
        // texture area mirrored and extend toward +x instead of −x.
        body.m_171599_("right_wing", CubeListBuilder.m_171558_()
                        .m_171514_(64, 16)
                        .m_171481_(-10.0F, 0.0F, 0.0F, 10.0F, 0.0F, 6.0F),
                PartPose.m_171419_(-2.0F, -3.5F, -1.5F));

        body.m_171599_("left_wing", CubeListBuilder.m_171558_()
                        .m_171514_(64, 16)
                        .m_171480_()
                        .m_171481_(0.0F, 0.0F, 0.0F, 10.0F, 0.0F, 6.0F),
                PartPose.m_171419_(2.0F, -3.5F, -1.5F));

        body.m_171599_("right_hind_wing", CubeListBuilder.m_171558_()
                        .m_171514_(64, 24)
                        .m_171481_(-8.0F, 0.0F, 0.0F, 8.0F, 0.0F, 5.0F),
                PartPose.m_171419_(-2.0F, -3.4F, 2.5F));

        body.m_171599_("left_hind_wing", CubeListBuilder.m_171558_()
                        .m_171514_(64, 24)
                        .m_171480_()
                        .m_171481_(0.0F, 0.0F, 0.0F, 8.0F, 0.0F, 5.0F),
                PartPose.m_171419_(2.0F, -3.4F, 2.5F));

        for (int i = 0; i < 6; i++) {
            // Legs hang from the body's lower face at y 3.5, and each is 4 units long.
            body.m_171599_("leg" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 32)
                            .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    PartPose.m_171419_(LEG_X[i], 3.5F, LEG_Z[i]));
        }

        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(QueenBaabeeEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The reset must come first: body y is added to with += below, and without the reset the
        // bob would build up frame after frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // The body bobs ±0.8 around the layer's y 14, one cycle every 2π / 0.12 ≈ 52 ticks.
        this.body.f_104201_ += Mth.m_14031_(ageInTicks * 0.12F) * 0.8F;
        // Pitch is set outright, 0.7 radians while diving and level otherwise.
        this.body.f_104203_ = entity.isDiving() ? 0.7F : 0.0F;

        // One flap value drives all four wings and cycles every 2π / 1.8 ≈ 3.5 ticks. The right
        // front roll spans 0.35 ± 0.55 (−0.2 to 0.9) and the left is its negative. The hind wings
        // swing 0.8 as far, around 0.25.
        float flap = Mth.m_14031_(ageInTicks * 1.8F) * 0.55F;
        this.rightWing.f_104205_ = 0.35F + flap;
        this.leftWing.f_104205_ = -0.35F - flap;
        this.rightHindWing.f_104205_ = 0.25F + flap * 0.8F;
        this.leftHindWing.f_104205_ = -0.25F - flap * 0.8F;

        for (int i = 0; i < 6; i++) {
            // Each leg sways 0.4 ± 0.25, with its phase 1.05 ahead of the previous leg. The six
            // phases span 0 to 5.25, most of a 2π cycle, so the legs are spread across the wave.
            this.legs[i].f_104203_ = 0.4F + Mth.m_14031_(ageInTicks * 0.35F + i * 1.05F) * 0.25F;
        }

        // The abdomen breathes ±0.06 around the same −0.3 rest pitch the layer gives it.
        this.abdomen.f_104203_ = -0.3F + Mth.m_14031_(ageInTicks * 0.1F) * 0.06F;
        // Degrees are converted to radians and halved, so a 40° head yaw turns the head about 0.35
        // radians.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.5F;
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180F) * 0.5F;
    }
}
