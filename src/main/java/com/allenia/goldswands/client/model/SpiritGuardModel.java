/*
 * Builds and animates a floating spirit-guard model with two looks that switch on the entity's
 * shielded state. createBodyLayer defines the meshes: a core cube carrying a crossed-plane flame,
 * a shell of ten stacked 3-unit plate layers around the core's pivot, and ten bones. The
 * constructor looks those parts up by the same names. m_6973_ sets each frame's offsets, the flame
 * scale and whether the shell or the bones show, and m_7695_ draws them. BONE_REST_Y, the putBone
 * calls and the bones array share one index, so adding or removing a bone means changing all three
 * together.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.SpiritGuardEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class SpiritGuardModel extends EntityModel<SpiritGuardEntity> {

    /**
     * Resting y of each bone, equal to the py argument of the matching putBone call. m_6973_
     * overwrites each bone's y every frame from this table, so a py changed only in
     * createBodyLayer is lost on the first animated frame.
     */
    private static final float[] BONE_REST_Y = {
        -18f, -20f, -14f, -12f, -8f, -6f, 10f, 12f, 11f, 13f
    };

    private final ModelPart core;
    private final ModelPart flame;
    private final ModelPart shell; // visible only while shielded
    /**
     * Length must equal the number of putBone calls and of BONE_REST_Y entries, since the
     * constructor and m_6973_ index all three with the same i.
     */
    private final ModelPart[] bones = new ModelPart[10]; // visible only while not shielded

    public SpiritGuardModel(ModelPart root) {
        this.core = root.m_171324_("core");
        // Flame is fetched from core rather than from root because createBodyLayer builds it as
        // core's child, so it moves with the core's bob.
        this.flame = core.m_171324_("flame");
        this.shell = root.m_171324_("shell");
        for (int i = 0; i < bones.length; i++) {
            // The names "bone0" to "bone9" must match the ones putBone builds.
            bones[i] = root.m_171324_("bone" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Core cube, pivoted at y=2.
        PartDefinition core = root.m_171599_("core", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-5f, -5f, -5f, 10f, 10f, 10f),
            PartPose.m_171419_(0f, 2f, 0f));

        // Flame: two crossed flat planes above the core.
        core.m_171599_("flame", CubeListBuilder.m_171558_()
            .m_171514_(40, 0).m_171481_(-4f, -14f, 0f, 8f, 10f, 0f)   // plane along X
            .m_171514_(40, 12).m_171481_(0f, -14f, -4f, 0f, 10f, 8f), // plane along Z
            PartPose.f_171404_);

        // Ten bones, each an end cap, a shaft of the given length and another end cap.
        putBone(root, 0, -11f, -18f, -1f, 0.0f, 0.00f, 0.06f, 30f);
        putBone(root, 1, 11f, -20f, 0f, 0.0f, 0.00f, -0.05f, 30f);
        putBone(root, 2, -7f, -14f, 6f, 0.15f, 0.00f, 0.10f, 20f);
        putBone(root, 3, 6f, -12f, 7f, 0.12f, 0.00f, -0.12f, 18f);
        putBone(root, 4, 8f, -8f, -6f, -0.10f, 0.00f, -0.15f, 14f);
        putBone(root, 5, -8f, -6f, -6f, -0.10f, 0.00f, 0.20f, 12f);
        putBone(root, 6, -4f, 10f, -1f, 0f, 0.00f, 0.25f, 8f);
        putBone(root, 7, 3f, 12f, 1f, 0.10f, 0.00f, -0.30f, 7f);
        putBone(root, 8, 8f, 11f, -2f, 0f, 0.00f, 0.50f, 6f);
        putBone(root, 9, -8f, 13f, 2f, 0f, 0.00f, -0.40f, 5f);

        // Shell: stacked layers of plates enclosing the core.
        root.m_171599_("shell", CubeListBuilder.m_171558_()
            .m_171514_(0, 40).m_171481_(-6f, -15f, -5f, 5f, 3f, 10f)
            .m_171514_(0, 40).m_171481_(1f, -15f, -5f, 5f, 3f, 10f)
            .m_171514_(0, 70).m_171481_(-1f, -15f, 0f, 2f, 3f, 5f)
            .m_171514_(30, 70).m_171481_(-3f, -15f, -6f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, -15f, -6f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-9f, -12f, -8f, 8f, 3f, 16f)
            .m_171514_(0, 40).m_171481_(1f, -12f, -8f, 8f, 3f, 16f)
            .m_171514_(0, 70).m_171481_(-1f, -12f, 0f, 2f, 3f, 8f)
            .m_171514_(30, 70).m_171481_(-3f, -12f, -9f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, -12f, -9f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-11f, -9f, -10f, 10f, 3f, 20f)
            .m_171514_(0, 40).m_171481_(1f, -9f, -10f, 10f, 3f, 20f)
            .m_171514_(0, 70).m_171481_(-1f, -9f, 0f, 2f, 3f, 10f)
            .m_171514_(30, 70).m_171481_(-3f, -9f, -11f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, -9f, -11f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-11f, -6f, -11f, 10f, 3f, 22f)
            .m_171514_(0, 40).m_171481_(1f, -6f, -11f, 10f, 3f, 22f)
            .m_171514_(0, 70).m_171481_(-1f, -6f, 0f, 2f, 3f, 11f)
            .m_171514_(30, 70).m_171481_(-3f, -6f, -12f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, -6f, -12f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-12f, -3f, -11f, 11f, 3f, 22f)
            .m_171514_(0, 40).m_171481_(1f, -3f, -11f, 11f, 3f, 22f)
            .m_171514_(0, 70).m_171481_(-1f, -3f, 0f, 2f, 3f, 11f)
            .m_171514_(30, 70).m_171481_(-3f, -3f, -12f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, -3f, -12f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-12f, 0f, -11f, 11f, 3f, 22f)
            .m_171514_(0, 40).m_171481_(1f, 0f, -11f, 11f, 3f, 22f)
            .m_171514_(0, 70).m_171481_(-1f, 0f, 0f, 2f, 3f, 11f)
            .m_171514_(30, 70).m_171481_(-3f, 0f, -12f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, 0f, -12f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-11f, 3f, -11f, 10f, 3f, 22f)
            .m_171514_(0, 40).m_171481_(1f, 3f, -11f, 10f, 3f, 22f)
            .m_171514_(0, 70).m_171481_(-1f, 3f, 0f, 2f, 3f, 11f)
            .m_171514_(30, 70).m_171481_(-3f, 3f, -12f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, 3f, -12f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-11f, 6f, -10f, 10f, 3f, 20f)
            .m_171514_(0, 40).m_171481_(1f, 6f, -10f, 10f, 3f, 20f)
            .m_171514_(0, 70).m_171481_(-1f, 6f, 0f, 2f, 3f, 10f)
            .m_171514_(30, 70).m_171481_(-3f, 6f, -11f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, 6f, -11f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-9f, 9f, -8f, 8f, 3f, 16f)
            .m_171514_(0, 40).m_171481_(1f, 9f, -8f, 8f, 3f, 16f)
            .m_171514_(0, 70).m_171481_(-1f, 9f, 0f, 2f, 3f, 8f)
            .m_171514_(30, 70).m_171481_(-3f, 9f, -9f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, 9f, -9f, 2f, 3f, 2f)
            .m_171514_(0, 40).m_171481_(-6f, 12f, -5f, 5f, 3f, 10f)
            .m_171514_(0, 40).m_171481_(1f, 12f, -5f, 5f, 3f, 10f)
            .m_171514_(0, 70).m_171481_(-1f, 12f, 0f, 2f, 3f, 5f)
            .m_171514_(30, 70).m_171481_(-3f, 12f, -6f, 2f, 3f, 2f)
            .m_171514_(30, 70).m_171481_(1f, 12f, -6f, 2f, 3f, 2f),
            PartPose.m_171419_(0f, 2f, 0f));

        // The 128 by 128 texture size has to cover every texture offset used above, the largest
        // being the shell strips at 70 and the bone caps at 74.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Each bone extends from its pivot as a cap spanning y 0 to 2, a 2-wide shaft from y 1 to 1 +
     * tipLen and a second cap from tipLen to tipLen + 2, so the shaft overlaps each cap by one
     * unit. Bone 0, with tipLen 30, ends at y 32. Both caps share texture offset 74, 0.
     */
    private static void putBone(PartDefinition root, int i,
            float px, float py, float pz,
            float rx, float ry, float rz,
            float tipLen) {
        root.m_171599_("bone" + i,
            CubeListBuilder.m_171558_()
                .m_171514_(74, 0).m_171481_(-2f, 0f, -1.5f, 4f, 2f, 3f)
                .m_171514_(64, 0).m_171481_(-1f, 1f, -1f, 2f, tipLen, 2f)
                .m_171514_(74, 0).m_171481_(-2f, tipLen, -1.5f, 4f, 2f, 3f),
            PartPose.m_171423_(px, py, pz, rx, ry, rz));
    }

    @Override
    public void m_6973_(SpiritGuardEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Read once so that the shell flag and the bone flags below always take opposite values:
        // exactly one of the two looks is shown.
        boolean shielded = entity.isShielded();
        shell.f_104207_ = shielded;
        // The core bobs around its built pivot y of 2 with a multiplier of 1 and a rate of 0.08
        // per tick, so one cycle takes about 79 ticks. The shell is a sibling on root held at y 2,
        // so the core drifts inside it rather than carrying it.
        core.f_104201_ = 2f + Mth.m_14031_(ageInTicks * 0.08f) * 1.0f;

        // Flame is raised while shielded and flickers in size.
        flame.f_104201_ = shielded ? -11f : 0f;
        // Height and width use different rates, 0.5 and 0.43, so they drift out of step. Height
        // swings by 0.12 and width by 0.08 around a scale of 1.
        flame.f_233554_ = 1f + Mth.m_14031_(ageInTicks * 0.5f) * 0.12f; // height
        flame.f_233553_ = 1f + Mth.m_14089_(ageInTicks * 0.43f) * 0.08f; // width, mirrored to depth
        // Depth copies width each frame, so both crossed planes keep the same footprint along X
        // and Z.
        flame.f_233555_ = flame.f_233553_;

        for (int i = 0; i < bones.length; i++) {
            bones[i].f_104207_ = !shielded; // hidden while the shell is shown
            // Each bone bobs with a multiplier of 1.2 around its BONE_REST_Y value, phase-shifted
            // by 1.3 per index so neighbours move out of step. At ageInTicks 0, bone 0 sits
            // exactly at -18, while bones 1, 2 and so on start 1.3, 2.6 and further into the wave.
            bones[i].f_104201_ = BONE_REST_Y[i] + Mth.m_14031_(ageInTicks * 0.06f + i * 1.3f) * 1.2f;
        }
    }

    /**
     * Draws the three top-level parts with the caller's light, overlay and colour. The flame is
     * drawn as part of core, and whichever of shell or bones m_6973_ turned off is left out
     * through the flag set there. m_6973_ therefore has to run before this for the shielded look
     * to be current.
     */
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        core.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        shell.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        for (ModelPart bone : bones) bone.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
