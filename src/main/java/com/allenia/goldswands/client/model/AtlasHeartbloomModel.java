/*
 * Builds and animates a stemmed flower: a head on the stem, six petals under the head each through
 * its own empty pivot part, and two leaves on the root beside the stem. The constructor fetches
 * the petals through those pivots, and m_6973_ sets the petal values from the entity's petal pose
 * and age while swaying stem, head and leaves. m_7695_ then draws the stem and the two leaves.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.AtlasHeartbloom;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Atlas Heartbloom model. Six petals on pivots rotated 60° apart, open by
 * default; a petal pose of 1 folds them shut with a small shiver.
 */
public class AtlasHeartbloomModel extends EntityModel<AtlasHeartbloom> {

    private static final int PETALS = 6;

    private final ModelPart stem;
    private final ModelPart head;
    private final ModelPart[] petals = new ModelPart[PETALS];
    private final ModelPart leafL;
    private final ModelPart leafR;

    public AtlasHeartbloomModel(ModelPart root) {
        this.stem = root.m_171324_("stem");
        this.head = stem.m_171324_("head");
        // The names petal_pivot0 to petal_pivot5 match the loop in createBodyLayer. Only the inner
        // petal is kept, since a pivot carries just its fixed turn.
        for (int i = 0; i < PETALS; i++) {
            petals[i] = head.m_171324_("petal_pivot" + i).m_171324_("petal");
        }
        this.leafL = root.m_171324_("leaf_l");
        this.leafR = root.m_171324_("leaf_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition s = root.m_171599_("stem", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -20.0F, -2.0F, 4.0F, 20.0F, 4.0F),
                PartPose.m_171419_(0, 24, 0));

        PartDefinition h = s.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(16, 0).m_171481_(-6.0F, -10.0F, -6.0F, 12.0F, 10.0F, 12.0F),
                PartPose.m_171419_(0, -18, 0));

        // Each petal hangs off its own pivot, 5px above the head base and
        // turned 60° further per index; the petal itself starts 5px out.
        for (int i = 0; i < PETALS; i++) {
            // The pivot has no boxes and serves only as a transform. Math.PI / 3 * i gives 0, 60,
            // 120 and so on up to 300 degrees for i = 0 to 5.
            PartDefinition pivot = h.m_171599_("petal_pivot" + i, CubeListBuilder.m_171558_(),
                    PartPose.m_171423_(0, -5, 0, 0, (float) (Math.PI / 3 * i), 0));
            // The box runs z 0 to 14 from an offset of 5, so the petal spans 5 to 19 units out
            // from the head's centre line.
            pivot.m_171599_("petal", CubeListBuilder.m_171558_()
                            .m_171514_(64, 0).m_171481_(-3.0F, -0.5F, 0.0F, 6.0F, 1.0F, 14.0F),
                    PartPose.m_171419_(0, 0, 5));
        }

        root.m_171599_("leaf_l", CubeListBuilder.m_171558_()
                .m_171514_(64, 16).m_171481_(-1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 12.0F),
                PartPose.m_171423_(0, 23, 0, -0.3F, 0.9F, 0));
        // 4.0415926 is 0.9 plus 3.1415926, so the right leaf is the left leaf turned half a turn
        // further.
        root.m_171599_("leaf_r", CubeListBuilder.m_171558_()
                .m_171514_(64, 16).m_171481_(-1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 12.0F),
                PartPose.m_171423_(0, 23, 0, -0.3F, 4.0415926F, 0));

        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(AtlasHeartbloom entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Only a pose of exactly 1 closes the petals; any other value leaves them open.
        boolean closed = entity.petalPose() == 1;
        for (int i = 0; i < PETALS; i++) {
            float open = 0.25F + Mth.m_14031_(ageInTicks * 0.08F + i) * 0.08F;
            // Closed petals sit at -1.25 with a 0.05 term whose rate is ten times the open one
            // (0.8 against 0.08 per tick). Adding i to each argument keeps the six petals out of
            // step.
            petals[i].f_104203_ = closed ? -1.25F + Mth.m_14031_(ageInTicks * 0.8F + i) * 0.05F : open;
        }
        // Gentle stem sway, slow head spin and leaf flutter.
        stem.f_104205_ = Mth.m_14031_(ageInTicks * 0.05F) * 0.04F;
        stem.f_104203_ = Mth.m_14089_(ageInTicks * 0.043F) * 0.03F;
        head.f_104204_ = ageInTicks * 0.01F;
        leafL.f_104203_ = -0.3F + Mth.m_14031_(ageInTicks * 0.06F) * 0.05F;
        leafR.f_104203_ = -0.3F + Mth.m_14089_(ageInTicks * 0.06F) * 0.05F;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                               float r, float g, float b, float a) {
        // Head and petals draw through stem. The leaves are root children, so they need their own
        // calls and do not share the stem's sway.
        stem.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        leafL.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        leafR.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
