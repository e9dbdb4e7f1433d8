/*
 * Builds the butterfly mesh and poses its two wings on every frame. A resting butterfly gets a
 * slow fold driven by ageInTicks and its entity id. Otherwise ageInTicks is wrapped into a
 * one-second cycle, and each wing angle is read from keyframe arrays by sample(), which
 * interpolates linearly between neighbouring keys. The constructor fetches the wings by the names
 * createBodyLayer gives them, so those names must change together.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.ButterflyEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The butterfly: a body plus two wing parts, wing1 and wing2, each made of two
 * cubes. The wings flap on a keyframed cycle, or fold slowly while resting.
 */
public class ButterflyModel extends HierarchicalModel<ButterflyEntity> {
    private final ModelPart root;
    private final ModelPart wing1;
    private final ModelPart wing2;

    public ButterflyModel(ModelPart root) {
        this.root = root;
        this.wing1 = root.m_171324_("wing1");
        this.wing2 = root.m_171324_("wing2");
    }

    /**
     * wing2's cubes mirror wing1's across x (x 0 to 3 against -3 to 0), and the pivots sit at x 1
     * and x 0, so each wing starts at one edge of the 1-wide body. The 32x32 size is the texture
     * the UV offsets index into.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("wing1", CubeListBuilder.m_171558_()
                        .m_171514_(12, 10).m_171488_(0.0F, 0.0F, 0.0F, 2.0F, 1.0F, 2.0F, CubeDeformation.f_171458_)
                        .m_171514_(0, 7).m_171488_(0.0F, 0.0F, -3.0F, 3.0F, 1.0F, 3.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(1.0F, 18.0F, 2.0F));
        root.m_171599_("wing2", CubeListBuilder.m_171558_()
                        .m_171514_(0, 11).m_171488_(-3.0F, 0.0F, -3.0F, 3.0F, 1.0F, 3.0F, CubeDeformation.f_171458_)
                        .m_171514_(12, 7).m_171488_(-2.0F, 0.0F, 0.0F, 2.0F, 1.0F, 2.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 18.0F, 2.0F));
        // A pivot at y 24 with a box offset of -6 puts the body at y 18 to 19, the height of both
        // wing pivots.
        root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(0.0F, -6.0F, -1.0F, 1.0F, 1.0F, 6.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    // Length of one flap cycle, in seconds.
    private static final float FLAP_SECONDS = 1.0F;

    // Flap keyframes: normalized times and wing angles in degrees, linearly
    // interpolated between neighbouring keys.
    private static final float[] WING1_TIMES = {0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
    /**
     * Each times array is read with the same index as its value arrays, so they must keep equal
     * lengths, with times rising from 0 to 1.
     */
    private static final float[] WING1_Z = {0.0F, -7.5F, -20.0F, -5.0F, 0.0F};
    private static final float[] WING2_TIMES = {0.0F, 0.25F, 0.5F, 0.79167F, 1.0F};
    private static final float[] WING2_Y = {0.0F, 2.5F, 2.5F, 2.5F, 2.5F};
    private static final float[] WING2_Z = {0.0F, 12.5F, 27.5F, 10.0F, 0.0F};

    /**
     * Finds the first key at or after t and lerps from the key before it. A zero-length span
     * returns the later value, and a t past the last key returns the last value. Example with
     * WING1: t 0.375 lies between 0.25 and 0.5, so f is 0.5 and the result is -7.5 + 0.5 * -12.5 =
     * -13.75.
     */
    private static float sample(float[] times, float[] values, float t) {
        for (int i = 1; i < times.length; i++) {
            if (t <= times[i]) {
                float span = times[i] - times[i - 1];
                float f = span <= 0.0F ? 1.0F : (t - times[i - 1]) / span;
                return Mth.m_14179_(f, values[i - 1], values[i]); // Mth.lerp
            }
        }
        return values[values.length - 1];
    }

    @Override
    public void m_6973_(ButterflyEntity butterfly, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        if (butterfly.isResting()) {
            // Resting: wings slowly open and close, phase-shifted per entity id.
            float open = (Mth.m_14031_((ageInTicks + butterfly.m_19879_() * 0.7F) * 0.06F) + 1.0F) * 0.5F;
            // With open at 0 the spread is 85°, at 0.5 it is 85 - 75 * 0.125 = 75.625°, and at 1
            // it is 10°. Cubing keeps the wings near wide for most values.
            float spread = (85.0F - 75.0F * open * open * open) * ((float) Math.PI / 180.0F);
            // The first angle of both wings is reset because the flight branch sets wing2's to a
            // nonzero value, which would otherwise carry into rest.
            wing1.f_104204_ = 0.0F; wing1.f_104205_ = -spread;
            wing2.f_104204_ = 0.0F; wing2.f_104205_ = spread;
            return;
        }
        // Position within the current flap cycle, from 0 to 1.
        float t = (ageInTicks / 20.0F % FLAP_SECONDS) / FLAP_SECONDS * FLAP_SECONDS;

        wing1.f_104204_ = 0.0F;
        wing1.f_104205_ = sample(WING1_TIMES, WING1_Z, t) * ((float) Math.PI / 180.0F);
        wing2.f_104204_ = -sample(WING2_TIMES, WING2_Y, t) * ((float) Math.PI / 180.0F);
        // At t 0.75 this falls between the 0.5 and 0.79167 keys, so f ≈ 0.857 and the angle is
        // 27.5 - 17.5 * 0.857 ≈ 12.5°.
        wing2.f_104205_ = sample(WING2_TIMES, WING2_Z, t) * ((float) Math.PI / 180.0F);
    }
}
