/*
 * Builds and animates a jointed crustacean-like body for VoidScavengerEntity. createBodyLayer
 * declares a named part tree: head, arms, legs and tail all hang under "body", and "shed" sits
 * directly under the root. The constructor pulls the same names back out of the baked root. Each
 * animation call first restores the rest pose with resetPose, then adds idle oscillations, then
 * adds one action chosen by the entity's anim number. Rendering draws only the body subtree, so
 * the husk appears only where other code renders the part returned by shed().
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.VoidScavengerEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Void Scavenger model: body with stalked eyes, two pairs of antennae, two pincers,
 * 4 walking legs per side and a 6-segment tail ending in a telson and 4 uropods.
 * The separate shed husk is exposed through {@link #shed()}; only the body is rendered here.
 */
public class VoidScavengerModel extends EntityModel<VoidScavengerEntity> {

    /**
     * Each part is kept so the animation method can change its angles directly. The nesting set up
     * in createBodyLayer decides which parts move together: turning an arm also carries its
     * forearm, claw and finger.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart eye_l;
    private final ModelPart eye_r;
    private final ModelPart antenna_l1;
    private final ModelPart antenna_l2;
    private final ModelPart antennule_l;
    private final ModelPart antenna_r1;
    private final ModelPart antenna_r2;
    private final ModelPart antennule_r;
    private final ModelPart arm_l;
    private final ModelPart forearm_l;
    private final ModelPart claw_l;
    private final ModelPart finger_l;
    private final ModelPart arm_r;
    private final ModelPart forearm_r;
    private final ModelPart claw_r;
    private final ModelPart finger_r;
    /**
     * A leg name with the "b" suffix is the lower segment. It is a child of the femur with the
     * same index, so it inherits the femur's swing and adds its own fixed bend.
     */
    private final ModelPart leg_l0;    private final ModelPart leg_l0b;
    private final ModelPart leg_r0;    private final ModelPart leg_r0b;
    private final ModelPart leg_l1;    private final ModelPart leg_l1b;
    private final ModelPart leg_r1;    private final ModelPart leg_r1b;
    private final ModelPart leg_l2;    private final ModelPart leg_l2b;
    private final ModelPart leg_r2;    private final ModelPart leg_r2b;
    private final ModelPart leg_l3;    private final ModelPart leg_l3b;
    private final ModelPart leg_r3;    private final ModelPart leg_r3b;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart tail4;
    private final ModelPart tail5;
    private final ModelPart tail6;
    private final ModelPart telson;
    private final ModelPart uropod_l1;
    private final ModelPart uropod_l2;
    private final ModelPart uropod_r1;
    private final ModelPart uropod_r2;
    /**
     * Sits beside body under the root, not under body, so neither the body's animation nor its
     * render call reaches it.
     */
    private final ModelPart shed;

    /**
     * Every lookup name and its parent must match createBodyLayer exactly: antenna_l2 is found
     * under antenna_l1, and finger_r under claw_r. Renaming or re-parenting a part in one place
     * without the other breaks construction of the model.
     */
    public VoidScavengerModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.eye_l = head.m_171324_("eye_l");
        this.eye_r = head.m_171324_("eye_r");
        this.antenna_l1 = head.m_171324_("antenna_l1");
        this.antenna_l2 = antenna_l1.m_171324_("antenna_l2");
        this.antennule_l = head.m_171324_("antennule_l");
        this.antenna_r1 = head.m_171324_("antenna_r1");
        this.antenna_r2 = antenna_r1.m_171324_("antenna_r2");
        this.antennule_r = head.m_171324_("antennule_r");
        this.arm_l = body.m_171324_("arm_l");
        this.forearm_l = arm_l.m_171324_("forearm_l");
        this.claw_l = forearm_l.m_171324_("claw_l");
        this.finger_l = claw_l.m_171324_("finger_l");
        this.arm_r = body.m_171324_("arm_r");
        this.forearm_r = arm_r.m_171324_("forearm_r");
        this.claw_r = forearm_r.m_171324_("claw_r");
        this.finger_r = claw_r.m_171324_("finger_r");
        this.leg_l0 = body.m_171324_("leg_l0");    this.leg_l0b = leg_l0.m_171324_("leg_l0b");
        this.leg_r0 = body.m_171324_("leg_r0");    this.leg_r0b = leg_r0.m_171324_("leg_r0b");
        this.leg_l1 = body.m_171324_("leg_l1");    this.leg_l1b = leg_l1.m_171324_("leg_l1b");
        this.leg_r1 = body.m_171324_("leg_r1");    this.leg_r1b = leg_r1.m_171324_("leg_r1b");
        this.leg_l2 = body.m_171324_("leg_l2");    this.leg_l2b = leg_l2.m_171324_("leg_l2b");
        this.leg_r2 = body.m_171324_("leg_r2");    this.leg_r2b = leg_r2.m_171324_("leg_r2b");
        this.leg_l3 = body.m_171324_("leg_l3");    this.leg_l3b = leg_l3.m_171324_("leg_l3b");
        this.leg_r3 = body.m_171324_("leg_r3");    this.leg_r3b = leg_r3.m_171324_("leg_r3b");
        this.tail1 = body.m_171324_("tail1");
        this.tail2 = tail1.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.tail4 = tail3.m_171324_("tail4");
        this.tail5 = tail4.m_171324_("tail5");
        this.tail6 = tail5.m_171324_("tail6");
        this.telson = tail6.m_171324_("telson");
        this.uropod_l1 = tail6.m_171324_("uropod_l1");
        this.uropod_l2 = tail6.m_171324_("uropod_l2");
        this.uropod_r1 = tail6.m_171324_("uropod_r1");
        this.uropod_r2 = tail6.m_171324_("uropod_r2");
        this.shed = root.m_171324_("shed");
    }

    /**
     * The numbers in each PartPose call are the pivot offset from the parent followed by three
     * angles. Those three angles are repeated in resetPose, so changing one here means changing it
     * there too.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The carapace box runs from z=-28 to z=2. The head is pivoted at its front edge (z=-28)
        // and tail1 at its back edge (z=2).
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0,0).m_171481_(-10.0F, -7.0F, -28.0F, 20.0F, 14.0F, 30.0F)   // carapace
                .m_171514_(100,0).m_171481_(-3.0F, -9.0F, -27.0F, 6.0F, 2.0F, 28.0F)    // dorsal crest
                .m_171514_(78,145).m_171481_(-7.0F, -8.0F, -31.0F, 14.0F, 3.0F, 4.0F)   // forehead over eyes
                .m_171514_(0,44).m_171481_(-8.0F, 7.0F, -26.0F, 16.0F, 2.0F, 26.0F),    // belly
                PartPose.m_171423_(0.0F, 12.0F, 10.0F, 0.0F, 0.0F, 0.0F));

        // All head features are placed relative to this pivot at the carapace front, so moving the
        // head's offset shifts the eyes and antennae with it.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(182,72).m_171481_(-6.0F, -5.0F, -10.0F, 12.0F, 10.0F, 10.0F) // cephalon dome
                .m_171514_(70,132).m_171481_(-1.0F, -5.0F, -20.0F, 2.0F, 2.0F, 10.0F)   // rostrum horn
                .m_171514_(114,145).m_171481_(-4.0F, 3.0F, -12.0F, 8.0F, 3.0F, 4.0F),   // mandible
                PartPose.m_171423_(0.0F, 0.0F, -28.0F, 0.0F, 0.0F, 0.0F));

        // The pivot sits on top of the 10-high dome (y=-5). The stalk box extends upward from
        // there, and the eye ball sits above it from y=-7 to y=-4.
        head.m_171599_("eye_l", CubeListBuilder.m_171558_()
                .m_171514_(226,145).m_171481_(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F)    // stalk
                .m_171514_(234,145).m_171481_(-2.0F, -7.0F, -2.0F, 3.0F, 3.0F, 3.0F),   // eye ball
                PartPose.m_171423_(4.0F, -5.0F, -7.0F, 0, 0, 0));
        head.m_171599_("eye_r", CubeListBuilder.m_171558_()
                .m_171514_(246,145).m_171481_(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .m_171514_(0,155).m_171481_(-1.0F, -7.0F, -2.0F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171423_(-4.0F, -5.0F, -7.0F, 0, 0, 0));

        // The first antenna segment is 24 long toward -z. Its child antenna_l2 is pivoted at
        // z=-24, the tip of this segment, so the two read as one bending whip.
        PartDefinition antenna_l1 = head.m_171599_("antenna_l1", CubeListBuilder.m_171558_()
                .m_171514_(84,44).m_171481_(0.0F, 0.0F, -24.0F, 1.0F, 1.0F, 24.0F),
                PartPose.m_171423_(3.0F, -2.0F, -10.0F, -0.2618F, -0.34907F, 0.0F));
        antenna_l1.m_171599_("antenna_l2", CubeListBuilder.m_171558_()
                .m_171514_(134,44).m_171481_(0.0F, 0.0F, -24.0F, 1.0F, 1.0F, 24.0F),
                PartPose.m_171423_(0.0F, 0.0F, -24.0F, 0.13963F, -0.17453F, 0.0F));
        head.m_171599_("antennule_l", CubeListBuilder.m_171558_()
                .m_171514_(192,116).m_171481_(0.0F, 0.0F, -12.0F, 1.0F, 1.0F, 12.0F),
                PartPose.m_171423_(1.0F, -1.0F, -10.0F, -0.43633F, -0.13963F, 0.0F));

        // Mirrors the left antenna. The box starts at x=-1 instead of 0, and the yaw angles flip
        // sign, so it bends outward to the other side.
        PartDefinition antenna_r1 = head.m_171599_("antenna_r1", CubeListBuilder.m_171558_()
                .m_171514_(184,44).m_171481_(-1.0F, 0.0F, -24.0F, 1.0F, 1.0F, 24.0F),
                PartPose.m_171423_(-3.0F, -2.0F, -10.0F, -0.2618F, 0.34907F, 0.0F));
        antenna_r1.m_171599_("antenna_r2", CubeListBuilder.m_171558_()
                .m_171514_(0,72).m_171481_(-1.0F, 0.0F, -24.0F, 1.0F, 1.0F, 24.0F),
                PartPose.m_171423_(0.0F, 0.0F, -24.0F, 0.13963F, 0.17453F, 0.0F));
        head.m_171599_("antennule_r", CubeListBuilder.m_171558_()
                .m_171514_(218,116).m_171481_(-1.0F, 0.0F, -12.0F, 1.0F, 1.0F, 12.0F),
                PartPose.m_171423_(-1.0F, -1.0F, -10.0F, -0.43633F, 0.13963F, 0.0F));

        // Left pincer.
        PartDefinition arm_l = body.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(50,72).m_171481_(-2.0F, -2.0F, -16.0F, 5.0F, 5.0F, 16.0F),
                PartPose.m_171423_(9.0F, 3.0F, -24.0F, -0.08727F, -0.69813F, 0.0F));
        // Pivoted at z=-16, the far end of the 16-long arm box. The forearm's yaw is opposite in
        // sign to the arm's, which folds the pincer back toward the midline.
        PartDefinition forearm_l = arm_l.m_171599_("forearm_l", CubeListBuilder.m_171558_()
                .m_171514_(90,116).m_171481_(-2.0F, -2.0F, -10.0F, 5.0F, 5.0F, 10.0F),
                PartPose.m_171423_(0.0F, 0.0F, -16.0F, 0.0F, 0.7854F, 0.0F));
        // The left claw body is 12×9×12 and its finger is pivoted at z=-12, the end of that block.
        // The right claw is smaller, and its finger pivots at z=-11 to match its 11-deep block.
        PartDefinition claw_l = forearm_l.m_171599_("claw_l", CubeListBuilder.m_171558_()
                .m_171514_(92,72).m_171481_(-6.0F, -4.0F, -12.0F, 12.0F, 9.0F, 12.0F)
                .m_171514_(182,97).m_171481_(-5.0F, 1.0F, -24.0F, 10.0F, 4.0F, 12.0F),
                PartPose.m_171423_(0.0F, 0.0F, -10.0F, 0.0F, 0.08727F, 0.0F));
        // The finger rests three units above the claw's origin. The animation pitches it to open
        // the pincer, so at its zero angle the pincer is closed.
        claw_l.m_171599_("finger_l", CubeListBuilder.m_171558_()
                .m_171514_(0,116).m_171481_(-5.0F, -1.0F, -12.0F, 10.0F, 4.0F, 12.0F),
                PartPose.m_171423_(0.0F, -3.0F, -12.0F, 0.0F, 0.0F, 0.0F));

        // Right pincer.
        PartDefinition arm_r = body.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(140,72).m_171481_(-3.0F, -2.0F, -16.0F, 5.0F, 5.0F, 16.0F),
                PartPose.m_171423_(-9.0F, 3.0F, -24.0F, -0.08727F, 0.69813F, 0.0F));
        // Same layout as the left forearm, with the box shifted one unit toward -x and the yaw
        // negated.
        PartDefinition forearm_r = arm_r.m_171599_("forearm_r", CubeListBuilder.m_171558_()
                .m_171514_(120,116).m_171481_(-3.0F, -2.0F, -10.0F, 5.0F, 5.0F, 10.0F),
                PartPose.m_171423_(0.0F, 0.0F, -16.0F, 0.0F, -0.7854F, 0.0F));
        PartDefinition claw_r = forearm_r.m_171599_("claw_r", CubeListBuilder.m_171558_()
                .m_171514_(52,97).m_171481_(-5.0F, -3.0F, -11.0F, 10.0F, 7.0F, 11.0F)   // claw body
                .m_171514_(94,97).m_171481_(-4.0F, 1.0F, -25.0F, 8.0F, 3.0F, 14.0F),    // fixed lower jaw
                PartPose.m_171423_(0.0F, 0.0F, -10.0F, 0.0F, -0.08727F, 0.0F));
        // Both fingers keep zero rest angles. All opening comes from the amounts the animation
        // subtracts from their pitch.
        claw_r.m_171599_("finger_r", CubeListBuilder.m_171558_()
                .m_171514_(138,97).m_171481_(-4.0F, -1.0F, -14.0F, 8.0F, 3.0F, 14.0F),   // moving upper finger
                PartPose.m_171423_(0.0F, -2.0F, -11.0F, 0.0F, 0.0F, 0.0F));

        // 4 walking legs per side: femur 10 long, lower segment 9 long.
        PartDefinition leg_l0 = body.m_171599_("leg_l0", CubeListBuilder.m_171558_()
                .m_171514_(80,155).m_171481_(0.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(9.0F, 5.0F, -22.0F, 0.0F, 0.0F, 0.59341F));
        // Pivoted at x=10, the end of the 10-long femur. Its 0.90757 roll adds to the femur's
        // 0.59341, so the lower segment bends further down.
        leg_l0.m_171599_("leg_l0b", CubeListBuilder.m_171558_()
                .m_171514_(104,155).m_171481_(0.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.90757F));
        // The right legs mirror the left ones: boxes extend toward -x from the pivot, and both
        // roll angles are negated. The idle code keeps this by adding to left rolls and
        // subtracting from right rolls.
        PartDefinition leg_r0 = body.m_171599_("leg_r0", CubeListBuilder.m_171558_()
                .m_171514_(126,155).m_171481_(-10.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-9.0F, 5.0F, -22.0F, 0.0F, 0.0F, -0.59341F));
        leg_r0.m_171599_("leg_r0b", CubeListBuilder.m_171558_()
                .m_171514_(150,155).m_171481_(-9.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-10.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.90757F));
        // Leg pivots step back 6 units per pair, at z=-22, -16, -10 and -4, all at x=±9 and y=5
        // under the carapace edge.
        PartDefinition leg_l1 = body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(172,155).m_171481_(0.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(9.0F, 5.0F, -16.0F, 0.0F, 0.0F, 0.59341F));
        leg_l1.m_171599_("leg_l1b", CubeListBuilder.m_171558_()
                .m_171514_(196,155).m_171481_(0.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.90757F));
        PartDefinition leg_r1 = body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(218,155).m_171481_(-10.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-9.0F, 5.0F, -16.0F, 0.0F, 0.0F, -0.59341F));
        leg_r1.m_171599_("leg_r1b", CubeListBuilder.m_171558_()
                .m_171514_(0,161).m_171481_(-9.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-10.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.90757F));
        PartDefinition leg_l2 = body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(22,161).m_171481_(0.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(9.0F, 5.0F, -10.0F, 0.0F, 0.0F, 0.59341F));
        leg_l2.m_171599_("leg_l2b", CubeListBuilder.m_171558_()
                .m_171514_(46,161).m_171481_(0.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.90757F));
        PartDefinition leg_r2 = body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(68,161).m_171481_(-10.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-9.0F, 5.0F, -10.0F, 0.0F, 0.0F, -0.59341F));
        leg_r2.m_171599_("leg_r2b", CubeListBuilder.m_171558_()
                .m_171514_(92,161).m_171481_(-9.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-10.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.90757F));
        PartDefinition leg_l3 = body.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(114,161).m_171481_(0.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(9.0F, 5.0F, -4.0F, 0.0F, 0.0F, 0.59341F));
        leg_l3.m_171599_("leg_l3b", CubeListBuilder.m_171558_()
                .m_171514_(138,161).m_171481_(0.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.90757F));
        PartDefinition leg_r3 = body.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(160,161).m_171481_(-10.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-9.0F, 5.0F, -4.0F, 0.0F, 0.0F, -0.59341F));
        leg_r3.m_171599_("leg_r3b", CubeListBuilder.m_171558_()
                .m_171514_(184,161).m_171481_(-9.0F, -1.0F, -1.0F, 9.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-10.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.90757F));

        // The first tail segment hangs off the back edge of the carapace, at z=2 in body space.
        // Each later segment is a child of the one before, so pitch added per segment builds up
        // along the chain.
        PartDefinition tail1 = body.m_171599_("tail1", CubeListBuilder.m_171558_()
                .m_171514_(0,97).m_171481_(-9.0F, -6.0F, 0.0F, 18.0F, 11.0F, 8.0F)
                .m_171514_(26,145).m_171481_(-10.0F, -7.0F, 0.0F, 20.0F, 2.0F, 6.0F),
                PartPose.m_171423_(0.0F, -1.0F, 2.0F, 0, 0, 0));
        // Each following segment is pivoted one unit short of its parent's depth. For example,
        // tail1 is 8 deep and tail2 starts at z=7, so neighbouring boxes overlap as they pitch.
        PartDefinition tail2 = tail1.m_171599_("tail2", CubeListBuilder.m_171558_()
                .m_171514_(44,116).m_171481_(-8.0F, -5.0F, 0.0F, 16.0F, 9.0F, 7.0F)
                .m_171514_(138,145).m_171481_(-9.0F, -6.0F, 0.0F, 18.0F, 2.0F, 5.0F),
                PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0, 0, 0));
        PartDefinition tail3 = tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
                .m_171514_(150,116).m_171481_(-7.0F, -4.0F, 0.0F, 14.0F, 8.0F, 7.0F)
                .m_171514_(184,145).m_171481_(-8.0F, -5.0F, 0.0F, 16.0F, 2.0F, 5.0F),
                PartPose.m_171423_(0.0F, 0.0F, 6.0F, 0, 0, 0));
        PartDefinition tail4 = tail3.m_171599_("tail4", CubeListBuilder.m_171558_()
                .m_171514_(0,132).m_171481_(-6.0F, -4.0F, 0.0F, 12.0F, 7.0F, 6.0F)
                .m_171514_(12,155).m_171481_(-7.0F, -5.0F, 0.0F, 14.0F, 2.0F, 4.0F),
                PartPose.m_171423_(0.0F, 0.0F, 6.0F, 0, 0, 0));
        PartDefinition tail5 = tail4.m_171599_("tail5", CubeListBuilder.m_171558_()
                .m_171514_(94,132).m_171481_(-5.0F, -3.0F, 0.0F, 10.0F, 6.0F, 6.0F)
                .m_171514_(48,155).m_171481_(-6.0F, -4.0F, 0.0F, 12.0F, 2.0F, 4.0F),
                PartPose.m_171423_(0.0F, 0.0F, 5.0F, 0, 0, 0));
        PartDefinition tail6 = tail5.m_171599_("tail6", CubeListBuilder.m_171558_()
                .m_171514_(0,145).m_171481_(-4.0F, -3.0F, 0.0F, 8.0F, 5.0F, 5.0F),
                PartPose.m_171423_(0.0F, 0.0F, 5.0F, 0, 0, 0));
        // Pivoted at z=5, the back face of the 5-deep tail6. The telson and all four uropods
        // therefore follow the last tail segment.
        tail6.m_171599_("telson", CubeListBuilder.m_171558_()
                .m_171514_(36,132).m_171481_(-3.0F, -1.0F, 0.0F, 6.0F, 2.0F, 11.0F),
                PartPose.m_171423_(0.0F, 0.0F, 5.0F, 0, 0, 0));
        // The uropods fan outward: the outer pair has a larger yaw than the inner pair, and the
        // right-side pair mirrors the left with negated yaw and boxes extending toward -x.
        tail6.m_171599_("uropod_l1", CubeListBuilder.m_171558_()
                .m_171514_(126,132).m_171481_(0.0F, -1.0F, 0.0F, 5.0F, 1.0F, 11.0F),
                PartPose.m_171423_(2.0F, 0.0F, 4.0F, 0.0F, 0.34907F, 0.0F));
        tail6.m_171599_("uropod_l2", CubeListBuilder.m_171558_()
                .m_171514_(190,132).m_171481_(0.0F, -1.0F, 0.0F, 5.0F, 1.0F, 10.0F),
                PartPose.m_171423_(3.0F, 0.0F, 3.0F, 0.0F, 0.7854F, 0.0F));
        tail6.m_171599_("uropod_r1", CubeListBuilder.m_171558_()
                .m_171514_(158,132).m_171481_(-5.0F, -1.0F, 0.0F, 5.0F, 1.0F, 11.0F),
                PartPose.m_171423_(-2.0F, 0.0F, 4.0F, 0.0F, -0.34907F, 0.0F));
        tail6.m_171599_("uropod_r2", CubeListBuilder.m_171558_()
                .m_171514_(220,132).m_171481_(-5.0F, -1.0F, 0.0F, 5.0F, 1.0F, 10.0F),
                PartPose.m_171423_(-3.0F, 0.0F, 3.0F, 0.0F, -0.7854F, 0.0F));

        // Shed husk: a root-level part, not rendered with the body.
        root.m_171599_("shed", CubeListBuilder.m_171558_()
                .m_171514_(168,0).m_171481_(-10.0F, -3.0F, -12.0F, 20.0F, 6.0F, 24.0F),
                PartPose.m_171423_(0, 0, 0, 0, 0, 0));

        // All texture offsets above must fall inside this 256×256 sheet.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Sets each part's f_104203_, f_104204_ and f_104205_ back to the last three PartPose numbers
     * used in createBodyLayer. This is needed because the animation code only adds to these
     * values; without the reset, every frame's offsets would pile onto the last. Positions are not
     * touched.
     */
    private void resetPose() {
        body.f_104203_ = 0.0F; body.f_104204_ = 0.0F; body.f_104205_ = 0.0F;
        head.f_104203_ = 0.0F; head.f_104204_ = 0.0F; head.f_104205_ = 0.0F;
        eye_l.f_104203_ = 0.0F; eye_l.f_104204_ = 0.0F; eye_l.f_104205_ = 0.0F;
        eye_r.f_104203_ = 0.0F; eye_r.f_104204_ = 0.0F; eye_r.f_104205_ = 0.0F;
        antenna_l1.f_104203_ = -0.2618F; antenna_l1.f_104204_ = -0.34907F; antenna_l1.f_104205_ = 0.0F;
        antenna_l2.f_104203_ = 0.13963F; antenna_l2.f_104204_ = -0.17453F; antenna_l2.f_104205_ = 0.0F;
        antennule_l.f_104203_ = -0.43633F; antennule_l.f_104204_ = -0.13963F; antennule_l.f_104205_ = 0.0F;
        antenna_r1.f_104203_ = -0.2618F; antenna_r1.f_104204_ = 0.34907F; antenna_r1.f_104205_ = 0.0F;
        antenna_r2.f_104203_ = 0.13963F; antenna_r2.f_104204_ = 0.17453F; antenna_r2.f_104205_ = 0.0F;
        antennule_r.f_104203_ = -0.43633F; antennule_r.f_104204_ = 0.13963F; antennule_r.f_104205_ = 0.0F;
        arm_l.f_104203_ = -0.08727F; arm_l.f_104204_ = -0.69813F; arm_l.f_104205_ = 0.0F;
        forearm_l.f_104203_ = 0.0F; forearm_l.f_104204_ = 0.7854F; forearm_l.f_104205_ = 0.0F;
        claw_l.f_104203_ = 0.0F; claw_l.f_104204_ = 0.08727F; claw_l.f_104205_ = 0.0F;
        finger_l.f_104203_ = 0.0F; finger_l.f_104204_ = 0.0F; finger_l.f_104205_ = 0.0F;
        arm_r.f_104203_ = -0.08727F; arm_r.f_104204_ = 0.69813F; arm_r.f_104205_ = 0.0F;
        forearm_r.f_104203_ = 0.0F; forearm_r.f_104204_ = -0.7854F; forearm_r.f_104205_ = 0.0F;
        claw_r.f_104203_ = 0.0F; claw_r.f_104204_ = -0.08727F; claw_r.f_104205_ = 0.0F;
        finger_r.f_104203_ = 0.0F; finger_r.f_104204_ = 0.0F; finger_r.f_104205_ = 0.0F;
        leg_l0.f_104203_ = 0.0F; leg_l0.f_104204_ = 0.0F; leg_l0.f_104205_ = 0.59341F;
        leg_l0b.f_104203_ = 0.0F; leg_l0b.f_104204_ = 0.0F; leg_l0b.f_104205_ = 0.90757F;
        leg_r0.f_104203_ = 0.0F; leg_r0.f_104204_ = 0.0F; leg_r0.f_104205_ = -0.59341F;
        leg_r0b.f_104203_ = 0.0F; leg_r0b.f_104204_ = 0.0F; leg_r0b.f_104205_ = -0.90757F;
        leg_l1.f_104203_ = 0.0F; leg_l1.f_104204_ = 0.0F; leg_l1.f_104205_ = 0.59341F;
        leg_l1b.f_104203_ = 0.0F; leg_l1b.f_104204_ = 0.0F; leg_l1b.f_104205_ = 0.90757F;
        leg_r1.f_104203_ = 0.0F; leg_r1.f_104204_ = 0.0F; leg_r1.f_104205_ = -0.59341F;
        leg_r1b.f_104203_ = 0.0F; leg_r1b.f_104204_ = 0.0F; leg_r1b.f_104205_ = -0.90757F;
        leg_l2.f_104203_ = 0.0F; leg_l2.f_104204_ = 0.0F; leg_l2.f_104205_ = 0.59341F;
        leg_l2b.f_104203_ = 0.0F; leg_l2b.f_104204_ = 0.0F; leg_l2b.f_104205_ = 0.90757F;
        leg_r2.f_104203_ = 0.0F; leg_r2.f_104204_ = 0.0F; leg_r2.f_104205_ = -0.59341F;
        leg_r2b.f_104203_ = 0.0F; leg_r2b.f_104204_ = 0.0F; leg_r2b.f_104205_ = -0.90757F;
        leg_l3.f_104203_ = 0.0F; leg_l3.f_104204_ = 0.0F; leg_l3.f_104205_ = 0.59341F;
        leg_l3b.f_104203_ = 0.0F; leg_l3b.f_104204_ = 0.0F; leg_l3b.f_104205_ = 0.90757F;
        leg_r3.f_104203_ = 0.0F; leg_r3.f_104204_ = 0.0F; leg_r3.f_104205_ = -0.59341F;
        leg_r3b.f_104203_ = 0.0F; leg_r3b.f_104204_ = 0.0F; leg_r3b.f_104205_ = -0.90757F;
        tail1.f_104203_ = 0.0F; tail1.f_104204_ = 0.0F; tail1.f_104205_ = 0.0F;
        tail2.f_104203_ = 0.0F; tail2.f_104204_ = 0.0F; tail2.f_104205_ = 0.0F;
        tail3.f_104203_ = 0.0F; tail3.f_104204_ = 0.0F; tail3.f_104205_ = 0.0F;
        tail4.f_104203_ = 0.0F; tail4.f_104204_ = 0.0F; tail4.f_104205_ = 0.0F;
        tail5.f_104203_ = 0.0F; tail5.f_104204_ = 0.0F; tail5.f_104205_ = 0.0F;
        tail6.f_104203_ = 0.0F; tail6.f_104204_ = 0.0F; tail6.f_104205_ = 0.0F;
        telson.f_104203_ = 0.0F; telson.f_104204_ = 0.0F; telson.f_104205_ = 0.0F;
        uropod_l1.f_104203_ = 0.0F; uropod_l1.f_104204_ = 0.34907F; uropod_l1.f_104205_ = 0.0F;
        uropod_l2.f_104203_ = 0.0F; uropod_l2.f_104204_ = 0.7854F; uropod_l2.f_104205_ = 0.0F;
        uropod_r1.f_104203_ = 0.0F; uropod_r1.f_104204_ = -0.34907F; uropod_r1.f_104205_ = 0.0F;
        uropod_r2.f_104203_ = 0.0F; uropod_r2.f_104204_ = -0.7854F; uropod_r2.f_104205_ = 0.0F;
        shed.f_104203_ = 0.0F; shed.f_104204_ = 0.0F; shed.f_104205_ = 0.0F;
    }

    /**
     * Gives other render code access to the husk part. This model's render method never draws it.
     */
    public ModelPart shed() { return shed; }

    /**
     * Smoothstep: the input is held to [0,1] and mapped through the cubic x²(3−2x). For example,
     * ease(0.25) = 0.0625·2.5 = 0.15625 and ease(0.5) = 0.5, with zero slope at both ends.
     */
    private static float ease(float x) { x = Mth.m_14036_(x, 0F, 1F); return x * x * (3F - 2F * x); }
    /** 0 outside [a,d]; rises over [a,b]; holds 1 over [b,c]; falls over [c,d]. */
    private static float env(float t, float a, float b, float c, float d) {
        // The strict bounds keep the later divisions safe. When a equals b, no t can be both above
        // a and below b. When c equals d, the last line is only reached for t strictly between c
        // and d, so a zero width is never divided by.
        if (t <= a || t >= d) return 0F;
        // Example for env(t, 0, 10, 12, 14): at t=5 the ramp fraction is 0.5, giving 0.5.
        if (t < b) return ease((t - a) / (b - a));
        if (t <= c) return 1F;
        // Continuing env(t, 0, 10, 12, 14): t=13 gives 1 − ease(0.5) = 0.5, and t=14 hits the
        // first check and gives 0.
        return 1F - ease((t - c) / (d - c));
    }

    /**
     * Builds a fresh pose on every call: reset, then idle, then at most one action. Effects are
     * added, so an action rides on top of the idle motion instead of replacing it.
     */
    @Override
    public void m_6973_(VoidScavengerEntity e, float limbSwing, float limbSwingAmount,
                          float age, float netHeadYaw, float headPitch) {
        resetPose();
        // t is the action clock. It is the entity's animTicks plus p, the difference between the
        // age argument and the entity's f_19797_. All action envelopes below are measured in t,
        // while idle motion runs on s.
        float p = age - e.f_19797_;
        int anim = e.getAnim();
        float t = e.animTicks + p;
        // Multiplying age by 1.5 makes every idle sine below cycle 1.5 times as often. The
        // amplitudes are unchanged, and actions (driven by t) are not sped up.
        float am = e.isSoft() ? 1.5F : 1.0F;                 // soft shell twitches faster
        float s = age * am;

        // ── IDLE (base) ─────────────────────────────────────────────────────────
        body.f_104203_ += headPitch * 0.017453292F * 0.6F;
        // The phase drops by 0.6 per segment, so the sine wave travels from tail1 back to tail6.
        // Because each segment is nested in the previous, the small 0.07 swings add up toward the
        // tip.
        ModelPart[] tail = {tail1, tail2, tail3, tail4, tail5, tail6};
        for (int i = 0; i < tail.length; i++)
            tail[i].f_104203_ += Mth.m_14031_(s * 0.15F - i * 0.6F) * 0.07F;
        // The phase offset 4.2 equals 7 × 0.6, continuing the tail's per-segment delay past tail6.
        // Its amplitude of 0.12 is larger than a segment's 0.07.
        telson.f_104203_ += Mth.m_14031_(s * 0.15F - 4.2F) * 0.12F;
        ModelPart[] legsL = {leg_l0, leg_l1, leg_l2, leg_l3};
        ModelPart[] legsR = {leg_r0, leg_r1, leg_r2, leg_r3};
        // Each leg index shifts the phase by 1.1, so the legs ripple instead of moving together.
        // The same angle drives a sine for roll and a cosine for yaw, tracing a small loop. Left
        // and right get opposite signs to stay mirror images.
        for (int i = 0; i < 4; i++) {
            float w = Mth.m_14031_(s * 0.3F + i * 1.1F) * 0.18F;
            legsL[i].f_104205_ += w; legsR[i].f_104205_ -= w;
            legsL[i].f_104204_ += Mth.m_14089_(s * 0.3F + i * 1.1F) * 0.15F;
            legsR[i].f_104204_ -= Mth.m_14089_(s * 0.3F + i * 1.1F) * 0.15F;
        }
        // The slow 0.05 rate sways the base antenna segments. The right side is offset by 1.0
        // radian of phase and has its sign flipped, so the two sides never move in lockstep.
        antenna_l1.f_104204_ += Mth.m_14031_(s * 0.05F) * 0.12F;
        antenna_r1.f_104204_ -= Mth.m_14031_(s * 0.05F + 1.0F) * 0.12F;
        antenna_l2.f_104203_ += Mth.m_14031_(s * 0.09F) * 0.15F;
        antenna_r2.f_104203_ += Mth.m_14031_(s * 0.09F + 2.0F) * 0.15F;
        antennule_l.f_104203_ += Mth.m_14031_(s * 0.4F) * 0.1F;
        antennule_r.f_104203_ += Mth.m_14031_(s * 0.4F + 1.5F) * 0.1F;
        arm_l.f_104204_ += Mth.m_14031_(s * 0.06F) * 0.05F;
        arm_r.f_104204_ -= Mth.m_14031_(s * 0.06F + 0.7F) * 0.05F;
        // The factor 0.5 + 0.5·sine stays within [0,1], so each finger only ever opens by up to
        // 0.15 from its closed rest, never past it. The right finger lags by 2.0 radians of phase.
        finger_l.f_104203_ -= (0.5F + 0.5F * Mth.m_14031_(s * 0.08F)) * 0.15F;
        finger_r.f_104203_ -= (0.5F + 0.5F * Mth.m_14031_(s * 0.08F + 2.0F)) * 0.15F;

        // ── ACTIONS ─────────────────────────────────────────────────────────────
        switch (anim) {
            // Any anim value outside 1–9 matches no case and leaves only the idle motion.
            case 1 -> {                 // raise & slam the left pincer
                // The raise window (0–14) and slam window (11–20) overlap at 11–14, so the drop
                // starts before the raise has fully released.
                float up = env(t, 0, 10, 12, 14), slam = env(t, 11, 14, 15, 20);
                // Example: at t=12, up=1 and slam=ease(1/3)≈0.259, giving −1 + 0.142 ≈ −0.857. At
                // t=15, up=0 and slam=1, giving +0.55 below rest.
                arm_l.f_104203_ += -1.0F * up + 0.55F * slam;      // raise, then drop onto target
                forearm_l.f_104204_ -= 0.35F * up;
                finger_l.f_104203_ -= 0.5F * up;
                body.f_104203_ += -0.12F * up + 0.15F * slam;      // lean back, then lunge in
            }
            case 2, 3 -> {              // right claw reach; 3 holds it out with the claw closed
                // Anim 3 pins reach at 1 and open at 0, holding a steady pose. Anim 2 opens the
                // finger over ticks 0–11 while the arm extends. For example, at t=4,
                // reach=ease(0.5)=0.5 and open=ease(0.8)=0.896.
                float reach = (anim == 3) ? 1F : env(t, 0, 8, 30, 31), open = (anim == 3) ? 0F : env(t, 0, 5, 8, 11);
                arm_r.f_104204_ -= 0.45F * reach;
                arm_r.f_104203_ -= 0.25F * reach;
                forearm_r.f_104204_ += 0.7F * reach;
                claw_r.f_104204_ -= 0.2F * reach;
                finger_r.f_104203_ -= 0.7F * open;
            }
            case 4 -> {                 // tail curl
                float curl = env(t, 0, 4, 12, 20);
                // The same −0.42 on each of six nested segments adds up along the chain, bending
                // the tail tip about 2.52 radians (six times 0.42) relative to the body, before
                // the telson's own −0.5.
                for (ModelPart seg : tail) seg.f_104203_ -= 0.42F * curl;
                telson.f_104203_ -= 0.5F * curl;
                arm_l.f_104204_ += 0.4F * curl;                    // splay
                arm_r.f_104204_ -= 0.4F * curl;
                // The sign here is opposite to the idle roll offsets, pulling the legs inward as
                // the curl peaks.
                for (int i = 0; i < 4; i++) { legsL[i].f_104205_ -= 0.5F * curl; legsR[i].f_104205_ += 0.5F * curl; }
            }
            case 5 -> {                 // head tuck
                float a = env(t, 0, 5, 6, 12);
                // The second envelope (5–12) partly cancels the tuck. For example, at t=6, a=1 and
                // the second term is 0.25·0.5, so the head pitch drops by 0.175 instead of 0.3.
                head.f_104203_ -= 0.3F * a - 0.25F * env(t, 5, 7, 8, 12);
                body.f_104203_ -= 0.08F * a;
            }
            case 6 -> {                 // body arched, claws spread
                // A 30-tick cycle: a 10-tick rise, a 10-tick hold and a 10-tick fall. The tail's
                // small per-segment lift accumulates through the chain against the body's backward
                // arch.
                float a = env(t, 0, 10, 20, 30);
                body.f_104203_ -= 0.55F * a;
                arm_l.f_104204_ += 0.5F * a;
                arm_r.f_104204_ -= 0.5F * a;
                for (ModelPart seg : tail) seg.f_104203_ += 0.12F * a;
            }
            case 7 -> {                 // uropods spread, tail and legs vibrate
                // Uropod yaws are pushed further outward on each side, in the direction of their
                // rest yaw. The tail gets a steady −0.12 bias per segment plus a fast 2.2-rate
                // tremor, all scaled by the envelope.
                float a = env(t, 0, 6, 24, 30);
                uropod_l1.f_104204_ += 0.4F * a;
                uropod_l2.f_104204_ += 0.5F * a;
                uropod_r1.f_104204_ -= 0.4F * a;
                uropod_r2.f_104204_ -= 0.5F * a;
                for (int i = 0; i < tail.length; i++)
                    tail[i].f_104203_ += (-0.12F + Mth.m_14031_(t * 2.2F + i) * 0.06F) * a;
                for (int i = 0; i < 4; i++) { legsL[i].f_104205_ += Mth.m_14031_(t * 1.8F + i) * 0.4F * a; legsR[i].f_104205_ -= Mth.m_14031_(t * 1.8F + i) * 0.4F * a; }
            }
            case 8 -> {                 // flailing that fades out over 40 ticks
                // The weight starts at 1 and falls linearly to 0 by t=40. For example, t=10 gives
                // 0.75. Beyond 40 the whole case adds nothing.
                float a = 1F - Mth.m_14036_(t / 40F, 0F, 1F);
                // The two sines use different rates (1.6 and 1.1), so roll and pitch drift in and
                // out of step. The claw offsets are not oscillated; they fade with the same
                // weight.
                body.f_104205_ += Mth.m_14031_(t * 1.6F) * 0.09F * a;
                body.f_104203_ += Mth.m_14031_(t * 1.1F) * 0.05F * a;
                arm_l.f_104204_ -= 0.4F * a;
                arm_r.f_104204_ += 0.4F * a;
                finger_l.f_104203_ -= 0.6F * a;
                finger_r.f_104203_ -= 0.6F * a;
            }
            case 9 -> {                 // arms pulled up and in, fingers open
                // Both arms pitch by the same amount. The yaw signs are mirrored so the arms draw
                // together, and both fingers open by 0.7 at full weight.
                float a = env(t, 0, 4, 12, 20);
                arm_l.f_104203_ -= 0.8F * a; arm_r.f_104203_ -= 0.8F * a;
                arm_l.f_104204_ -= 0.35F * a; arm_r.f_104204_ += 0.35F * a;
                finger_l.f_104203_ -= 0.7F * a; finger_r.f_104203_ -= 0.7F * a;
            }
        }
    }

    /**
     * Drawing body draws its whole subtree: head, arms, legs and tail. The root-level shed part is
     * left out here.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                               float r, float g, float b, float a) {
        body.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
