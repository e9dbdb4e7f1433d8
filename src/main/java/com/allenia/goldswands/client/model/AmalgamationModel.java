/*
 * Builds and animates a hovering figure whose parts hang from two roots, body and orbit.
 * createBodyLayer declares the part tree with box sizes and rest poses, and the constructor
 * fetches the parts it animates by the same names. m_6973_ rewrites their values every frame from
 * the entity's age, head angles, arm-raise fields and shield flag, and m_7695_ draws the two
 * roots. Everything but the ring is nested under body and so follows body's values, while the ring
 * is a sibling and gets body's first value copied to it by hand.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.AmalgamationEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Amalgamation model. A hovering body with head, spinning rods, two jointed
 * arms, a three-segment tail with a fin, back spikes, a toggleable shield and
 * an orbiting ring, all on one 256x256 texture.
 */
public class AmalgamationModel extends EntityModel<AmalgamationEntity> {

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rods;
    private final ModelPart rightArm;
    private final ModelPart rightForearm;
    private final ModelPart leftArm;
    private final ModelPart leftForearm;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart fin;
    private final ModelPart shield;
    private final ModelPart orbit;

    /**
     * Walks the tree in the same shape createBodyLayer builds: each name is looked up on the part
     * it was declared under (rods on head, fin on tail3, orbit on root), so moving a part to
     * another parent means changing both places. Horns and spikes are never fetched and only move
     * with what they hang from.
     */
    public AmalgamationModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.orbit = root.m_171324_("orbit");
        this.head = body.m_171324_("head");
        this.rods = head.m_171324_("rods");
        this.rightArm = body.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftArm = body.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.tail1 = body.m_171324_("tail1");
        this.tail2 = tail1.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.fin = tail3.m_171324_("fin");
        this.shield = body.m_171324_("shield");
    }

    /**
     * Each child's rest offset starts it where its parent's box ends: the head at y -33, the top
     * of the shoulder bar; tail1 at y 8 under the hips box (0 + 8); each forearm at y 16 under its
     * upper arm (3 + 13).
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The y -14 here is also the base hard-coded in m_6973_, which overwrites it every frame,
        // so the two should stay equal.
        PartDefinition p = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(104, 0).m_171481_(-13.0F, -30.0F, -8.0F, 26.0F, 30.0F, 16.0F)   // torso
                .m_171514_(0, 97).m_171481_(-9.0F, 0.0F, -6.0F, 18.0F, 8.0F, 12.0F)          // hips
                .m_171514_(84, 74).m_171481_(-14.0F, -11.0F, -9.0F, 28.0F, 3.0F, 18.0F)      // waist collar
                .m_171514_(0, 117).m_171481_(-8.0F, -33.0F, -6.0F, 16.0F, 3.0F, 12.0F)       // shoulder bar
                .m_171514_(112, 117).m_171481_(-5.0F, -24.0F, -10.0F, 10.0F, 10.0F, 2.0F)    // belly
                .m_171514_(144, 142).m_171481_(-12.0F, -28.0F, -10.0F, 6.0F, 2.0F, 2.0F)     // plate
                .m_171514_(160, 142).m_171481_(6.0F, -28.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(176, 142).m_171481_(-12.0F, -23.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(192, 142).m_171481_(6.0F, -23.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(208, 142).m_171481_(-12.0F, -18.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(224, 142).m_171481_(6.0F, -18.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(240, 142).m_171481_(-12.0F, -13.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(0, 149).m_171481_(6.0F, -13.0F, -10.0F, 6.0F, 2.0F, 2.0F)
                .m_171514_(64, 142).m_171481_(-1.0F, -29.0F, 8.0F, 2.0F, 3.0F, 3.0F)         // rivets
                .m_171514_(74, 142).m_171481_(-1.0F, -23.0F, 8.0F, 2.0F, 3.0F, 3.0F)
                .m_171514_(84, 142).m_171481_(-1.0F, -17.0F, 8.0F, 2.0F, 3.0F, 3.0F)
                .m_171514_(94, 142).m_171481_(-1.0F, -11.0F, 8.0F, 2.0F, 3.0F, 3.0F)
                .m_171514_(104, 142).m_171481_(-1.0F, -5.0F, 8.0F, 2.0F, 3.0F, 3.0F),
                PartPose.m_171423_(0, -14, 0, 0, 0, 0));

        PartDefinition h = p.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(188, 0).m_171481_(-7.0F, -14.0F, -7.0F, 14.0F, 14.0F, 14.0F)  // cranium
                .m_171514_(114, 142).m_171481_(-5.0F, -10.0F, -8.0F, 10.0F, 4.0F, 1.0F)    // visor bar
                .m_171514_(160, 117).m_171481_(-6.0F, -2.0F, -8.0F, 12.0F, 3.0F, 8.0F),   // jaw
                PartPose.m_171423_(0, -33, -1, 0, 0, 0));

        // The horns mirror each other: pivots at x -6 and 6, last angle -0.55 and 0.55, and box x
        // starts of -1 and -2, so each 3-wide box sits the same way about its own pivot.
        h.m_171599_("horn_fire", CubeListBuilder.m_171558_()
                .m_171514_(136, 117).m_171481_(-1.0F, -9.0F, -1.0F, 3.0F, 9.0F, 3.0F)
                .m_171514_(136, 142).m_171481_(0.0F, -13.0F, 0.0F, 1.0F, 4.0F, 1.0F),
                PartPose.m_171423_(-6, -13, 0, 0.1F, 0, -0.55F));
        h.m_171599_("horn_spark", CubeListBuilder.m_171558_()
                .m_171514_(148, 117).m_171481_(-2.0F, -9.0F, -1.0F, 3.0F, 9.0F, 3.0F)
                .m_171514_(140, 142).m_171481_(-1.0F, -13.0F, 0.0F, 1.0F, 4.0F, 1.0F),
                PartPose.m_171423_(6, -13, 0, 0.1F, 0, 0.55F));
        // The six rod boxes have centres about 11 units from this pivot, for example (11, 0), (6,
        // 10) and (-11, 0) in x and z, so the single rods value set in m_6973_ carries all of them
        // together.
        h.m_171599_("rods", CubeListBuilder.m_171558_()
                .m_171514_(80, 132).m_171481_(10.0F, -4.0F, -1.0F, 2.0F, 7.0F, 2.0F)
                .m_171514_(88, 132).m_171481_(5.0F, -4.0F, 9.0F, 2.0F, 7.0F, 2.0F)
                .m_171514_(96, 132).m_171481_(-6.0F, -4.0F, 9.0F, 2.0F, 7.0F, 2.0F)
                .m_171514_(104, 132).m_171481_(-12.0F, -4.0F, -1.0F, 2.0F, 7.0F, 2.0F)
                .m_171514_(112, 132).m_171481_(-7.0F, -4.0F, -11.0F, 2.0F, 7.0F, 2.0F)
                .m_171514_(120, 132).m_171481_(5.0F, -4.0F, -11.0F, 2.0F, 7.0F, 2.0F),
                PartPose.m_171423_(0, -17, 0, 0, 0, 0));

        PartDefinition ra = p.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(168, 48).m_171481_(-7.0F, -6.0F, -7.0F, 12.0F, 9.0F, 14.0F)    // shoulder pad
                .m_171514_(176, 74).m_171481_(-4.0F, 3.0F, -4.0F, 8.0F, 13.0F, 8.0F),     // upper arm
                PartPose.m_171423_(-17, -26, 0, 0, 0, 0));
        ra.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(128, 48).m_171481_(-5.0F, 0.0F, -5.0F, 10.0F, 14.0F, 10.0F)    // forearm
                .m_171514_(60, 97).m_171481_(-6.0F, 14.0F, -6.0F, 12.0F, 8.0F, 12.0F)     // hand
                .m_171514_(240, 117).m_171481_(-7.0F, 2.0F, -1.0F, 2.0F, 8.0F, 2.0F)      // rod tubes
                .m_171514_(248, 117).m_171481_(5.0F, 2.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.m_171423_(0, 16, 0, 0, 0, 0));

        PartDefinition la = p.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 74).m_171481_(-5.0F, -6.0F, -7.0F, 12.0F, 9.0F, 14.0F)      // shoulder pad
                .m_171514_(108, 97).m_171481_(-3.0F, 3.0F, -3.0F, 6.0F, 13.0F, 6.0F)      // upper arm
                .m_171514_(128, 132).m_171481_(-4.0F, 6.0F, -4.0F, 8.0F, 1.0F, 8.0F)      // armor bands
                .m_171514_(160, 132).m_171481_(-4.0F, 11.0F, -4.0F, 8.0F, 1.0F, 8.0F),
                PartPose.m_171423_(17, -26, 0, 0, 0, 0));
        la.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(52, 74).m_171481_(-4.0F, 0.0F, -4.0F, 8.0F, 14.0F, 8.0F)       // forearm
                .m_171514_(200, 117).m_171481_(-5.0F, 4.0F, -5.0F, 10.0F, 1.0F, 10.0F)     // armor cuff
                .m_171514_(180, 97).m_171481_(-5.0F, 14.0F, -5.0F, 10.0F, 6.0F, 10.0F)     // fist
                .m_171514_(224, 132).m_171481_(-4.0F, 20.0F, -4.0F, 2.0F, 5.0F, 2.0F)      // rod tubes
                .m_171514_(232, 132).m_171481_(2.0F, 20.0F, -4.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(240, 132).m_171481_(-1.0F, 20.0F, 2.0F, 2.0F, 5.0F, 2.0F),
                PartPose.m_171423_(0, 16, 0, 0, 0, 0));

        // Each tail segment starts where its parent's box ends: tail2 at 9 (tail1's height), tail3
        // at 8, fin at 7. These joints are where the lagged values in m_6973_ bend the tail.
        PartDefinition t1 = p.m_171599_("tail1", CubeListBuilder.m_171558_()
                .m_171514_(132, 97).m_171481_(-7.0F, 0.0F, -5.0F, 14.0F, 9.0F, 10.0F)     // tail root
                .m_171514_(16, 149).m_171481_(-9.0F, 2.0F, -1.0F, 2.0F, 2.0F, 2.0F)       // root stubs
                .m_171514_(24, 149).m_171481_(7.0F, 2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171423_(0, 8, 1, 0, 0, 0));
        PartDefinition t2 = t1.m_171599_("tail2", CubeListBuilder.m_171558_()
                .m_171514_(220, 97).m_171481_(-5.0F, 0.0F, -4.0F, 10.0F, 8.0F, 8.0F),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0));
        PartDefinition t3 = t2.m_171599_("tail3", CubeListBuilder.m_171558_()
                .m_171514_(88, 117).m_171481_(-3.0F, 0.0F, -3.0F, 6.0F, 7.0F, 6.0F),
                PartPose.m_171423_(0, 8, 0, 0, 0, 0));
        t3.m_171599_("fin", CubeListBuilder.m_171558_()
                .m_171514_(192, 132).m_171481_(-7.0F, 0.0F, -1.0F, 14.0F, 6.0F, 2.0F),
                PartPose.m_171423_(0, 7, 0, 0, 0, 0));

        // Spikes come in mirrored pairs on the back face at z 8: the upper pair at y -26 with
        // first angle 0.75, the lower pair at y -14 with 1.0, and last angles of opposite sign
        // within each pair.
        p.m_171599_("spike0", CubeListBuilder.m_171558_()
                .m_171514_(56, 117).m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                .m_171514_(0, 142).m_171481_(-2.0F, -3.0F, -2.0F, 4.0F, 3.0F, 4.0F),
                PartPose.m_171423_(-9, -26, 8, 0.75F, 0, -0.35F));
        p.m_171599_("spike1", CubeListBuilder.m_171558_()
                .m_171514_(64, 117).m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                .m_171514_(16, 142).m_171481_(-2.0F, -3.0F, -2.0F, 4.0F, 3.0F, 4.0F),
                PartPose.m_171423_(9, -26, 8, 0.75F, 0, 0.35F));
        p.m_171599_("spike2", CubeListBuilder.m_171558_()
                .m_171514_(72, 117).m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                .m_171514_(32, 142).m_171481_(-2.0F, -3.0F, -2.0F, 4.0F, 3.0F, 4.0F),
                PartPose.m_171423_(-7, -14, 8, 1.0F, 0, -0.3F));
        p.m_171599_("spike3", CubeListBuilder.m_171558_()
                .m_171514_(80, 117).m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 13.0F, 2.0F)
                .m_171514_(48, 142).m_171481_(-2.0F, -3.0F, -2.0F, 4.0F, 3.0F, 4.0F),
                PartPose.m_171423_(7, -14, 8, 1.0F, 0, 0.3F));

        // The four panels enclose x -17 to 17 and z -12 to 12 between y -34 and -10, around the
        // torso's x -13 to 13 and z -8 to 8. The torso's lower 10 units and the hips stay outside.
        p.m_171599_("shield", CubeListBuilder.m_171558_()
                .m_171514_(0, 48).m_171481_(-15.0F, -34.0F, -12.0F, 30.0F, 24.0F, 2.0F)  // front panel
                .m_171514_(64, 48).m_171481_(-15.0F, -34.0F, 10.0F, 30.0F, 24.0F, 2.0F)  // rear panel
                .m_171514_(0, 0).m_171481_(-17.0F, -34.0F, -12.0F, 2.0F, 24.0F, 24.0F)    // left bank
                .m_171514_(52, 0).m_171481_(15.0F, -34.0F, -12.0F, 2.0F, 24.0F, 24.0F),   // right bank
                PartPose.m_171423_(0, 0, 0, 0, 0, 0));

        // Declared on root rather than body, so the ring inherits none of body's values and needs
        // its own draw in m_7695_. Its five box centres lie about 27 units from the pivot, for
        // example (27, 0), (8, 26) and (-22, 16), roughly 72 degrees apart.
        root.m_171599_("orbit", CubeListBuilder.m_171558_()
                .m_171514_(0, 132).m_171481_(25.0F, -3.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                .m_171514_(16, 132).m_171481_(6.0F, -3.0F, 24.0F, 4.0F, 6.0F, 4.0F)
                .m_171514_(32, 132).m_171481_(-24.0F, -3.0F, 14.0F, 4.0F, 6.0F, 4.0F)
                .m_171514_(48, 132).m_171481_(-24.0F, -3.0F, -18.0F, 4.0F, 6.0F, 4.0F)
                .m_171514_(64, 132).m_171481_(6.0F, -3.0F, -28.0F, 4.0F, 6.0F, 4.0F),
                PartPose.m_171423_(0, -14, 0, 0, 0, 0));

        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public void m_6973_(AmalgamationEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Idle hover — body bobs, slight forward lean, orbit ring spins.
        body.f_104201_ = -14.0F + Mth.m_14031_(ageInTicks * 0.07F) * 1.2F;
        body.f_104203_ = 0.05F + Mth.m_14031_(ageInTicks * 0.05F) * 0.02F;
        // Because the ring is not under body, body's first value is copied across to keep it
        // bobbing in step; the value set just above is not copied, so the ring does not follow
        // body's lean.
        orbit.f_104201_ = body.f_104201_;
        // This value and the rods value below both grow with age, at 0.04 and -0.09 per tick, so
        // they run in opposite directions and the rods more than twice as fast.
        orbit.f_104204_ = ageInTicks * 0.04F;

        // 0.017453292 is pi/180, converting the degree angles passed in to radians.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F;
        rods.f_104204_ = -ageInTicks * 0.09F;

        // Arms sway idly and lift with the entity's raise amounts.
        float ra = entity.rightArmRaise;
        float la = entity.leftArmRaise;
        rightArm.f_104203_ = Mth.m_14031_(ageInTicks * 0.06F) * 0.08F - ra * 1.75F;
        rightArm.f_104205_ = 0.12F;
        rightForearm.f_104203_ = -0.25F - ra * 0.25F;
        // The extra 2.0 in the argument keeps the left arm out of phase with the right.
        leftArm.f_104203_ = Mth.m_14031_(ageInTicks * 0.06F + 2.0F) * 0.08F - la * 1.75F;
        leftArm.f_104205_ = -0.12F;
        leftForearm.f_104203_ = -0.25F - la * 0.25F;

        // Tail whip, each segment lags the one above.
        tail1.f_104203_ = 0.1F + Mth.m_14031_(ageInTicks * 0.09F) * 0.1F;
        tail2.f_104203_ = Mth.m_14031_(ageInTicks * 0.09F - 0.8F) * 0.18F;
        tail3.f_104203_ = Mth.m_14031_(ageInTicks * 0.09F - 1.6F) * 0.24F;
        fin.f_104203_ = Mth.m_14031_(ageInTicks * 0.09F - 2.4F) * 0.3F;

        // Read from the entity every frame, so the shield follows isShielded() with no stored
        // copy. It sits under body and is drawn only through body's call.
        shield.f_104207_ = entity.isShielded();
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                               float r, float g, float b, float a) {
        // Only the two roots are drawn, since every other part renders as a descendant of body.
        // Colour and alpha pass through unchanged to both.
        body.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        orbit.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
