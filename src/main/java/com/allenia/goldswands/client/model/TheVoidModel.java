/*
 * Builds and animates a multi-part model for TheVoidEntity. createBodyLayer declares a named part
 * tree: a core with eyes and jaws beneath it, a star holding eight two-piece arms, and a separate
 * tend part. The constructor fetches those parts by the same names, so a rename must be made in
 * both places. Each m_6973_ call first restores the rest pose, then adds offsets driven by
 * ageInTicks and the entity's mawOpen and collapse values. m_7695_ passes only core and star on,
 * so tend, reached through tend(), has to be drawn by whoever holds it.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.TheVoidEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Void: a large core carrying a hinged maw and three eyes on its front face,
 * plus a slowly rotating star of 8 jointed arms. The tendril part is exposed
 * through {@link #tend()} and is not drawn by this model's own render call.
 */
public class TheVoidModel extends EntityModel<TheVoidEntity> {
    private final ModelPart core;
    private final ModelPart eye_l, eye_r, eye_c;
    private final ModelPart jaw_upper, jaw_lower;
    private final ModelPart star;
    private final ModelPart arm0, arm0b, arm1, arm1b, arm2, arm2b, arm3, arm3b,
            arm4, arm4b, arm5, arm5b, arm6, arm6b, arm7, arm7b;
    private final ModelPart tend;

    /**
     * Each eye and jaw is fetched from core, and each arm tip from its own stem, mirroring the
     * nesting in createBodyLayer; fetching a part from a different parent would not match the tree
     * built there.
     */
    public TheVoidModel(ModelPart root) {
        this.core = root.m_171324_("core");
        this.eye_l = core.m_171324_("eye_l");
        this.eye_r = core.m_171324_("eye_r");
        this.eye_c = core.m_171324_("eye_c");
        this.jaw_upper = core.m_171324_("jaw_upper");
        this.jaw_lower = core.m_171324_("jaw_lower");

        this.star = root.m_171324_("star");
        this.arm0 = star.m_171324_("arm0");
        this.arm0b = arm0.m_171324_("arm0b");
        this.arm1 = star.m_171324_("arm1");
        this.arm1b = arm1.m_171324_("arm1b");
        this.arm2 = star.m_171324_("arm2");
        this.arm2b = arm2.m_171324_("arm2b");
        this.arm3 = star.m_171324_("arm3");
        this.arm3b = arm3.m_171324_("arm3b");
        this.arm4 = star.m_171324_("arm4");
        this.arm4b = arm4.m_171324_("arm4b");
        this.arm5 = star.m_171324_("arm5");
        this.arm5b = arm5.m_171324_("arm5b");
        this.arm6 = star.m_171324_("arm6");
        this.arm6b = arm6.m_171324_("arm6b");
        this.arm7 = star.m_171324_("arm7");
        this.arm7b = arm7.m_171324_("arm7b");

        this.tend = root.m_171324_("tend");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition md = new MeshDefinition();
        PartDefinition root = md.m_171576_();

        // The core and the star below share the pose offset 0, -6, 0, so the arms radiate from the
        // core's centre; moving one without the other would detach the star from the body.
        PartDefinition core = root.m_171599_("core", CubeListBuilder.m_171558_()
                // main body
                .m_171514_(0, 0).m_171481_(-30, -30, -30, 60, 60, 60)
                // side plates
                .m_171514_(276, 782).m_171481_(-38, -20, -10, 12, 30, 30)
                .m_171514_(180, 782).m_171481_(26, -24, -18, 14, 28, 34)
                // top and bottom plates
                .m_171514_(176, 872).m_171481_(-16, -40, -16, 32, 10, 32)
                .m_171514_(0, 872).m_171481_(-22, 28, -22, 44, 10, 44)
                // front brow and mouth plate
                .m_171514_(0, 926).m_171481_(-34, -30, -36, 68, 12, 6)
                .m_171514_(304, 872).m_171481_(-26, -10, -33, 52, 22, 3)
                , PartPose.m_171423_(0, -6, 0, 0, 0, 0));

        // Eyes on the front face.
        core.m_171599_("eye_l", CubeListBuilder.m_171558_()
                .m_171514_(404, 926).m_171481_(-7, -5, -2, 14, 10, 4), PartPose.m_171423_(-16, -20, -37, 0, 0, 0));
        core.m_171599_("eye_r", CubeListBuilder.m_171558_()
                .m_171514_(440, 926).m_171481_(-7, -5, -2, 14, 10, 4), PartPose.m_171423_(16, -20, -37, 0, 0, 0));
        core.m_171599_("eye_c", CubeListBuilder.m_171558_()
                .m_171514_(476, 926).m_171481_(-5, -4, -2, 10, 8, 4), PartPose.m_171423_(0, -32, -37, 0, 0, 0));

        // Mouth: counter-rotating jaw plates.
        core.m_171599_("jaw_upper", CubeListBuilder.m_171558_()
                .m_171514_(148, 926).m_171481_(-28, 0, -8, 56, 10, 8), PartPose.m_171423_(0, -10, -34, 0, 0, 0));
        core.m_171599_("jaw_lower", CubeListBuilder.m_171558_()
                .m_171514_(276, 926).m_171481_(-28, -10, -8, 56, 10, 8), PartPose.m_171423_(0, 12, -34, 0, 0, 0));

        // Star of 8 arms, slowly rotating; each arm is jointed
        // (stem + elbow segment) so tips flail and curl.
        PartDefinition star = root.m_171599_("star", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0, -6, 0, 0, 0, 0));
        // Stem angles step by a quarter of pi, e.g. 0.7854 for arm1 and 3.14159 for arm4, giving
        // eight evenly spaced arms; resetPose repeats these same numbers, so both lists must
        // change together.
        float[] yaw = {0.0F, 0.7854F, 1.5708F, 2.35619F, 3.14159F, 3.92699F, 4.71239F, 5.49779F};
        int[][] armUv = {{240, 0}, {0, 120}, {196, 120}, {0, 218}, {196, 218}, {0, 316}, {196, 316}, {0, 414}};
        int[][] tipUv = {{196, 414}, {0, 512}, {180, 512}, {0, 602}, {180, 602}, {0, 692}, {180, 692}, {0, 782}};
        for (int i = 0; i < 8; i++) {
            // The stem box runs from z 26 to 26 + 90 = 116, starting just inside the core box's
            // face at 30, so each stem reaches out of the body.
            PartDefinition arm = star.m_171599_("arm" + i, CubeListBuilder.m_171558_()
                    .m_171514_(armUv[i][0], armUv[i][1]).m_171481_(-4, -4, 26, 8, 8, 90), PartPose.m_171423_(0, 0, 0, 0, yaw[i], 0));
            // The tip is posed at z 116, exactly where its stem's box ends, so it pivots at the
            // stem's far end like an elbow.
            arm.m_171599_("arm" + i + "b", CubeListBuilder.m_171558_()
                    .m_171514_(tipUv[i][0], tipUv[i][1]).m_171481_(-3, -3, 0, 6, 6, 84), PartPose.m_171423_(0, 0, 116, 0, 0, 0));
        }

        // Single short tendril stick.
        root.m_171599_("tend", CubeListBuilder.m_171558_()
                .m_171514_(0, 944).m_171481_(-1, -1, 0, 2, 2, 8), PartPose.m_171423_(0, 0, 0, 0, 0, 0));

        return LayerDefinition.m_171565_(md, 512, 1024);
    }

    /**
     * m_6973_ adds onto these values with += every frame, so without this reset the offsets would
     * pile up frame after frame. The arm stems get back the values of the yaw array rather than
     * zero; zeroing them would stack all eight arms in one direction.
     */
    private void resetPose() {
        core.f_104203_ = 0; core.f_104204_ = 0; core.f_104205_ = 0;
        eye_l.f_104203_ = 0; eye_l.f_104204_ = 0; eye_l.f_104205_ = 0;
        eye_r.f_104203_ = 0; eye_r.f_104204_ = 0; eye_r.f_104205_ = 0;
        eye_c.f_104203_ = 0; eye_c.f_104204_ = 0; eye_c.f_104205_ = 0;
        jaw_upper.f_104203_ = 0; jaw_upper.f_104204_ = 0; jaw_upper.f_104205_ = 0;
        jaw_lower.f_104203_ = 0; jaw_lower.f_104204_ = 0; jaw_lower.f_104205_ = 0;
        star.f_104203_ = 0; star.f_104204_ = 0; star.f_104205_ = 0;
        arm0.f_104203_ = 0; arm0.f_104204_ = 0; arm0.f_104205_ = 0;
        arm0b.f_104203_ = 0; arm0b.f_104204_ = 0; arm0b.f_104205_ = 0;
        arm1.f_104203_ = 0; arm1.f_104204_ = 0.7854f; arm1.f_104205_ = 0;
        arm1b.f_104203_ = 0; arm1b.f_104204_ = 0; arm1b.f_104205_ = 0;
        arm2.f_104203_ = 0; arm2.f_104204_ = 1.5708f; arm2.f_104205_ = 0;
        arm2b.f_104203_ = 0; arm2b.f_104204_ = 0; arm2b.f_104205_ = 0;
        arm3.f_104203_ = 0; arm3.f_104204_ = 2.35619f; arm3.f_104205_ = 0;
        arm3b.f_104203_ = 0; arm3b.f_104204_ = 0; arm3b.f_104205_ = 0;
        arm4.f_104203_ = 0; arm4.f_104204_ = 3.14159f; arm4.f_104205_ = 0;
        arm4b.f_104203_ = 0; arm4b.f_104204_ = 0; arm4b.f_104205_ = 0;
        arm5.f_104203_ = 0; arm5.f_104204_ = 3.92699f; arm5.f_104205_ = 0;
        arm5b.f_104203_ = 0; arm5b.f_104204_ = 0; arm5b.f_104205_ = 0;
        arm6.f_104203_ = 0; arm6.f_104204_ = 4.71239f; arm6.f_104205_ = 0;
        arm6b.f_104203_ = 0; arm6b.f_104204_ = 0; arm6b.f_104205_ = 0;
        arm7.f_104203_ = 0; arm7.f_104204_ = 5.49779f; arm7.f_104205_ = 0;
        arm7b.f_104203_ = 0; arm7b.f_104204_ = 0; arm7b.f_104205_ = 0;
        tend.f_104203_ = 0; tend.f_104204_ = 0; tend.f_104205_ = 0;
    }

    /**
     * Exposes the tend part, which m_7695_ never draws; its values are reset to zero on each
     * m_6973_ call, but nothing here moves it.
     */
    public ModelPart tend() {
        return tend;
    }

    @Override
    public void m_6973_(TheVoidEntity e, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        resetPose();
        // For example, ageInTicks 100.4 against an e.f_19797_ of 100 gives partial 0.4, the value
        // both mawOpen and collapse receive.
        float partial = ageInTicks - e.f_19797_;
        float open = e.mawOpen(partial);
        float c = e.collapse(partial);

        // Jaws part as the maw opens.
        jaw_upper.f_104203_ -= 0.9f * open;
        jaw_lower.f_104203_ += 0.9f * open;

        // Eyes drift idly.
        eye_l.f_104204_ += Mth.m_14031_(ageInTicks * 0.031f) * 0.25f;
        eye_l.f_104203_ += Mth.m_14089_(ageInTicks * 0.017f) * 0.15f;
        eye_r.f_104204_ += Mth.m_14031_(ageInTicks * 0.027f + 2.0f) * 0.25f;
        eye_r.f_104203_ += Mth.m_14089_(ageInTicks * 0.021f + 1.0f) * 0.15f;
        eye_c.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f + 4.0f) * 0.3f;

        // Assigned rather than added, so it does not depend on the reset; at 0.0035 per tick, a
        // full turn of about 6.2832 takes roughly 1795 ticks.
        star.f_104204_ = ageInTicks * 0.0035f;

        // The two arrays pair each stem with its own tip by index, so their orders must match.
        ModelPart[] arms = { arm0, arm1, arm2, arm3, arm4, arm5, arm6, arm7 };
        ModelPart[] tips = { arm0b, arm1b, arm2b, arm3b, arm4b, arm5b, arm6b, arm7b };
        for (int i = 0; i < 8; i++) {
            // Collapse pushes alternate stems opposite ways: at c 1 the even arms get -0.5 and the
            // odd arms +0.5, on top of a sine sway of at most 0.12.
            arms[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.02f + i * 0.8f) * 0.12f
                    - c * 0.5f * (i % 2 == 0 ? 1 : -1);
            // Unlike the stems, every tip gets the same -1.2 * c, so at c 1 all tips curl the same
            // way by 1.2, beyond a sway of up to 0.35.
            tips[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.03f + i * 1.3f) * 0.35f - c * 1.2f;
            tips[i].f_104204_ += Mth.m_14089_(ageInTicks * 0.025f + i) * 0.2f;
        }

        // Small wobble to convey weight.
        core.f_104205_ += Mth.m_14031_(ageInTicks * 0.008f) * 0.03f;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight,
            int overlay, float r, float g, float b, float a) {
        // Only core and star are passed here; the eyes, jaws and all sixteen arm pieces hang
        // beneath them in the part tree, and tend is left for the caller.
        core.m_104306_(pose, buffer, packedLight, overlay, r, g, b, a);
        star.m_104306_(pose, buffer, packedLight, overlay, r, g, b, a);
    }
}
