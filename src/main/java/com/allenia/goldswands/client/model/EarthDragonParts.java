/*
 * Attaches one extra child, always under the fixed name NAME, to each of twenty parts of an
 * existing model part tree passed in as root. add reaches each part by passing a string to
 * m_171597_, either on root or on a part variable obtained earlier, then calls m_171599_ on it
 * with NAME, a chain of m_171514_ and m_171481_ calls started by CubeListBuilder.m_171558_, and
 * PartPose.f_171404_. Nested parts such as jaw, the wing tips, the leg tips and the feet are
 * reached only through their parent variables, so each parent lookup must run before its
 * children's. The class keeps no state; NAME is the only value shared between the blocks.
 */
package com.allenia.goldswands.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Final class with a private constructor, so it has no instances or subclasses and is used only
 * through its static members.
 */
public final class EarthDragonParts {
    /**
     * Used as the child name in every m_171599_ call, so all twenty added children share this one
     * string; they never collide because each hangs under a different parent.
     */
    public static final String NAME = "goldswands_earth";

    /**
     * Empty private constructor that keeps callers from creating instances.
     */
    private EarthDragonParts() {}

    /**
     * Adds a child part named {@link #NAME} with extra cubes to each part of the dragon model.
     */
    public static void add(PartDefinition root) {
        // The argument must match a name already present under root, and the same holds for every
        // later m_171597_ string; add has no checks or fallback of its own.
        PartDefinition body = root.m_171597_("body");
        // Each m_171514_ call takes two ints and is always followed by one m_171481_ call with six
        // floats. Several runs of four pairs form a stack whose fourth float steps 2, 8, 6, 4 with
        // a common centre. For example, 8 + 2/2, 5 + 8/2, 6 + 6/2 and 7 + 4/2 all give 9, and each
        // second float is 2 below the one before (-11, -13, -15, -17).
        body.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(3, 220).m_171481_(-14.0F, -6.0F, -6.0F, 26.0F, 6.0F, 22.0F)
                .m_171514_(3, 205).m_171481_(-11.0F, -13.0F, -2.0F, 20.0F, 7.0F, 18.0F)
                .m_171514_(40, 209).m_171481_(-8.0F, -21.0F, 2.0F, 14.0F, 8.0F, 13.0F)
                .m_171514_(65, 239).m_171481_(-5.0F, -28.0F, 5.0F, 9.0F, 7.0F, 8.0F)
                .m_171514_(79, 209).m_171481_(-3.0F, -33.0F, 7.0F, 5.0F, 5.0F, 5.0F)
                .m_171514_(219, 205).m_171481_(-5.0F, -29.0F, 5.0F, 9.0F, 1.0F, 8.0F)
                .m_171514_(233, 218).m_171481_(-3.0F, -35.0F, 7.0F, 5.0F, 2.0F, 5.0F)
                .m_171514_(19, 219).m_171481_(-6.0F, -5.0F, 22.0F, 20.0F, 5.0F, 20.0F)
                .m_171514_(12, 200).m_171481_(-3.0F, -12.0F, 25.0F, 14.0F, 7.0F, 14.0F)
                .m_171514_(56, 202).m_171481_(0.0F, -19.0F, 28.0F, 9.0F, 7.0F, 8.0F)
                .m_171514_(23, 235).m_171481_(2.0F, -23.0F, 30.0F, 5.0F, 4.0F, 5.0F)
                .m_171514_(214, 222).m_171481_(0.0F, -20.0F, 28.0F, 9.0F, 1.0F, 8.0F)
                .m_171514_(234, 246).m_171481_(2.0F, -25.0F, 30.0F, 5.0F, 2.0F, 5.0F)
                .m_171514_(31, 200).m_171481_(4.0F, -6.0F, -14.0F, 8.0F, 6.0F, 9.0F)
                .m_171514_(102, 231).m_171481_(4.0F, -7.0F, -14.0F, 8.0F, 1.0F, 9.0F)
                .m_171514_(57, 224).m_171481_(-12.0F, -5.0F, 26.0F, 7.0F, 5.0F, 12.0F)
                .m_171514_(101, 221).m_171481_(-12.0F, -6.0F, 26.0F, 7.0F, 1.0F, 12.0F)
                .m_171514_(103, 230).m_171481_(-13.0F, -7.0F, 6.0F, 6.0F, 1.0F, 10.0F)
                .m_171514_(111, 246).m_171481_(6.0F, -7.0F, -5.0F, 6.0F, 1.0F, 8.0F)
                .m_171514_(7, 219).m_171481_(-10.0F, 24.0F, -12.0F, 20.0F, 3.0F, 20.0F)
                .m_171514_(18, 211).m_171481_(-10.0F, 24.0F, 10.0F, 20.0F, 3.0F, 20.0F)
                .m_171514_(1, 218).m_171481_(-9.0F, 24.0F, 30.0F, 18.0F, 3.0F, 16.0F)
                .m_171514_(24, 206).m_171481_(12.0F, 2.0F, -14.0F, 4.0F, 18.0F, 18.0F)
                .m_171514_(24, 206).m_171481_(-16.0F, 2.0F, -14.0F, 4.0F, 18.0F, 18.0F)
                .m_171514_(35, 216).m_171481_(12.0F, 4.0F, 6.0F, 5.0F, 18.0F, 18.0F)
                .m_171514_(35, 216).m_171481_(-17.0F, 4.0F, 6.0F, 5.0F, 18.0F, 18.0F)
                .m_171514_(39, 212).m_171481_(12.0F, 3.0F, 26.0F, 4.0F, 17.0F, 20.0F)
                .m_171514_(39, 212).m_171481_(-16.0F, 3.0F, 26.0F, 4.0F, 17.0F, 20.0F)
                .m_171514_(202, 207).m_171481_(8.0F, -11.0F, -4.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(150, 244).m_171481_(5.0F, -13.0F, -7.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(144, 225).m_171481_(6.0F, -15.0F, -6.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(172, 234).m_171481_(7.0F, -17.0F, -5.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(200, 236).m_171481_(-13.0F, -11.0F, 12.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(151, 228).m_171481_(-16.0F, -13.0F, 9.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(162, 200).m_171481_(-15.0F, -15.0F, 10.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(158, 227).m_171481_(-14.0F, -17.0F, 11.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(204, 207).m_171481_(9.0F, -11.0F, 10.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(156, 232).m_171481_(6.0F, -13.0F, 7.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(163, 231).m_171481_(7.0F, -15.0F, 8.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(167, 237).m_171481_(8.0F, -17.0F, 9.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(203, 249).m_171481_(-11.0F, -5.0F, -13.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(151, 200).m_171481_(-14.0F, -7.0F, -16.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(148, 214).m_171481_(-13.0F, -9.0F, -15.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(163, 250).m_171481_(-12.0F, -11.0F, -14.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(198, 206).m_171481_(7.0F, -12.0F, -12.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(147, 203).m_171481_(4.0F, -14.0F, -15.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(150, 203).m_171481_(5.0F, -16.0F, -14.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(158, 201).m_171481_(6.0F, -18.0F, -13.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(188, 229).m_171481_(-10.0F, -11.0F, 31.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(146, 212).m_171481_(-13.0F, -13.0F, 28.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(148, 215).m_171481_(-12.0F, -15.0F, 29.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(158, 232).m_171481_(-11.0F, -17.0F, 30.0F, 4.0F, 2.0F, 4.0F)
                .m_171514_(196, 216).m_171481_(11.0F, -10.0F, 38.0F, 2.0F, 5.0F, 2.0F)
                .m_171514_(149, 204).m_171481_(8.0F, -12.0F, 35.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(144, 218).m_171481_(9.0F, -14.0F, 36.0F, 6.0F, 2.0F, 6.0F)
                .m_171514_(162, 239).m_171481_(10.0F, -16.0F, 37.0F, 4.0F, 2.0F, 4.0F),
            PartPose.f_171404_
        );

        // The head variable is kept because jaw is obtained from it, not from root.
        PartDefinition head = root.m_171597_("head");
        // Each pair of calls with the same int pair mirrors its first float as -(x + w), using the
        // fourth float as w: 4 and 4 give -8, 4 and 3 give -7, 7 and 2 give -9, and 4 and 2 give
        // -6.
        head.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(20, 216).m_171481_(-9.0F, -11.0F, -11.0F, 18.0F, 3.0F, 14.0F)
                .m_171514_(20, 228).m_171481_(-5.0F, -3.0F, -23.0F, 10.0F, 2.0F, 11.0F)
                .m_171514_(100, 215).m_171481_(-6.0F, -12.0F, -9.0F, 12.0F, 1.0F, 8.0F)
                .m_171514_(10, 230).m_171481_(4.0F, -15.0F, -4.0F, 4.0F, 5.0F, 5.0F)
                .m_171514_(10, 230).m_171481_(-8.0F, -15.0F, -4.0F, 4.0F, 5.0F, 5.0F)
                .m_171514_(43, 223).m_171481_(4.0F, -20.0F, -2.0F, 3.0F, 5.0F, 3.0F)
                .m_171514_(43, 223).m_171481_(-7.0F, -20.0F, -2.0F, 3.0F, 5.0F, 3.0F)
                .m_171514_(221, 251).m_171481_(4.0F, -21.0F, -2.0F, 3.0F, 1.0F, 3.0F)
                .m_171514_(221, 251).m_171481_(-7.0F, -21.0F, -2.0F, 3.0F, 1.0F, 3.0F)
                .m_171514_(62, 201).m_171481_(7.0F, -4.0F, -9.0F, 2.0F, 8.0F, 12.0F)
                .m_171514_(62, 201).m_171481_(-9.0F, -4.0F, -9.0F, 2.0F, 8.0F, 12.0F)
                .m_171514_(74, 250).m_171481_(4.0F, -4.0F, -24.0F, 2.0F, 4.0F, 2.0F)
                .m_171514_(74, 250).m_171481_(-6.0F, -4.0F, -24.0F, 2.0F, 4.0F, 2.0F),
            PartPose.f_171404_
        );

        // Looked up on head, so "jaw" must be a child of head in the tree passed in; this line
        // depends on the head lookup above it.
        PartDefinition jaw = head.m_171597_("jaw");
        // A single pair of calls; the two ints and six floats appear nowhere else in this method.
        jaw.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(43, 214).m_171481_(-7.0F, 2.0F, -16.0F, 14.0F, 3.0F, 14.0F),
            PartPose.f_171404_
        );

        // Obtained from root like body and head, so neck does not depend on any earlier lookup.
        PartDefinition neck = root.m_171597_("neck");
        // Four pairs whose second floats step -7, -10, -13, each 3 above the one before, matching
        // the fifth floats 2 and 3 of the pairs that follow.
        neck.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(31, 238).m_171481_(-6.0F, -7.0F, -4.0F, 12.0F, 2.0F, 8.0F)
                .m_171514_(40, 247).m_171481_(-4.0F, -10.0F, -3.0F, 8.0F, 3.0F, 6.0F)
                .m_171514_(62, 235).m_171481_(-2.0F, -13.0F, -2.0F, 4.0F, 3.0F, 4.0F)
                .m_171514_(100, 224).m_171481_(-6.0F, -8.0F, -4.0F, 3.0F, 1.0F, 8.0F),
            PartPose.f_171404_
        );

        // Kept in a variable because left_wing_tip is obtained from it further down.
        PartDefinition leftWing = root.m_171597_("left_wing");
        // The first four floats of each call here are mirrored in the right wing below by the rule
        // -(x + w): 4 and 14 give -18, 20 and 12 give -32, 34 and 10 give -44, 6 and 10 give -16,
        // and 50 and 8 give -58.
        leftWing.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(18, 205).m_171481_(4.0F, -6.0F, -6.0F, 14.0F, 3.0F, 12.0F)
                .m_171514_(3, 221).m_171481_(20.0F, -6.0F, -6.0F, 12.0F, 3.0F, 10.0F)
                .m_171514_(43, 201).m_171481_(34.0F, -5.0F, -5.0F, 10.0F, 2.0F, 10.0F)
                .m_171514_(103, 244).m_171481_(6.0F, -7.0F, -5.0F, 10.0F, 1.0F, 8.0F)
                .m_171514_(21, 218).m_171481_(50.0F, -5.0F, -5.0F, 8.0F, 10.0F, 10.0F),
            PartPose.f_171404_
        );

        // Kept in a variable because right_wing_tip is obtained from it further down.
        PartDefinition rightWing = root.m_171597_("right_wing");
        // Same int pairs and same sizes as the left wing, in the same order; only the first float
        // changes, so editing one side needs the matching -(x + w) change on the other.
        rightWing.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(18, 205).m_171481_(-18.0F, -6.0F, -6.0F, 14.0F, 3.0F, 12.0F)
                .m_171514_(3, 221).m_171481_(-32.0F, -6.0F, -6.0F, 12.0F, 3.0F, 10.0F)
                .m_171514_(43, 201).m_171481_(-44.0F, -5.0F, -5.0F, 10.0F, 2.0F, 10.0F)
                .m_171514_(103, 244).m_171481_(-16.0F, -7.0F, -5.0F, 10.0F, 1.0F, 8.0F)
                .m_171514_(21, 218).m_171481_(-58.0F, -5.0F, -5.0F, 8.0F, 10.0F, 10.0F),
            PartPose.f_171404_
        );

        // Looked up on leftWing, so "left_wing_tip" must sit under "left_wing" in the tree passed
        // in.
        PartDefinition leftWingTip = leftWing.m_171597_("left_wing_tip");
        // Mirrored by the right wing tip below: 6 and 12 give -18, 24 and 10 give -34, and 50 and
        // 5 give -55.
        leftWingTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(40, 216).m_171481_(6.0F, -4.0F, -4.0F, 12.0F, 2.0F, 8.0F)
                .m_171514_(53, 213).m_171481_(24.0F, -3.0F, -3.0F, 10.0F, 1.0F, 6.0F)
                .m_171514_(46, 243).m_171481_(50.0F, -3.0F, -3.0F, 5.0F, 5.0F, 6.0F),
            PartPose.f_171404_
        );

        // Looked up on rightWing, so it depends on the right_wing lookup above.
        PartDefinition rightWingTip = rightWing.m_171597_("right_wing_tip");
        // Same ints, sizes and order as the left tip, with only the first float mirrored.
        rightWingTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(40, 216).m_171481_(-18.0F, -4.0F, -4.0F, 12.0F, 2.0F, 8.0F)
                .m_171514_(53, 213).m_171481_(-34.0F, -3.0F, -3.0F, 10.0F, 1.0F, 6.0F)
                .m_171514_(46, 243).m_171481_(-55.0F, -3.0F, -3.0F, 5.0F, 5.0F, 6.0F),
            PartPose.f_171404_
        );

        // Kept in a variable because the front leg tip, and through it the front foot, are
        // obtained from it.
        PartDefinition leftFrontLeg = root.m_171597_("left_front_leg");
        // The first pair is mirrored on the right leg as -(2 + 4) = -6. The second pair starts at
        // -6 with a width of 12, so it is already symmetric and appears unchanged on both legs.
        leftFrontLeg.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(52, 218).m_171481_(2.0F, 0.0F, -6.0F, 4.0F, 12.0F, 12.0F)
                .m_171514_(38, 229).m_171481_(-6.0F, -1.0F, -6.0F, 12.0F, 7.0F, 12.0F),
            PartPose.f_171404_
        );

        // Parent of right_front_leg_tip, which is obtained from this variable.
        PartDefinition rightFrontLeg = root.m_171597_("right_front_leg");
        // Differs from the left front leg only in the first float of the first pair.
        rightFrontLeg.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(52, 218).m_171481_(-6.0F, 0.0F, -6.0F, 4.0F, 12.0F, 12.0F)
                .m_171514_(38, 229).m_171481_(-6.0F, -1.0F, -6.0F, 12.0F, 7.0F, 12.0F),
            PartPose.f_171404_
        );

        // Second level of the front leg chain; right_front_foot and left_front_foot need these tip
        // variables first.
        PartDefinition leftFrontLegTip = leftFrontLeg.m_171597_("left_front_leg_tip");
        // Identical arguments on both front leg tips, because the first float -5 plus the width 10
        // is already centred on zero.
        leftFrontLegTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(13, 205).m_171481_(-5.0F, 6.0F, -5.0F, 10.0F, 12.0F, 10.0F),
            PartPose.f_171404_
        );

        // Obtained from rightFrontLeg, so the right_front_leg lookup must come first.
        PartDefinition rightFrontLegTip = rightFrontLeg.m_171597_("right_front_leg_tip");
        // Same single pair as the left front leg tip.
        rightFrontLegTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(13, 205).m_171481_(-5.0F, 6.0F, -5.0F, 10.0F, 12.0F, 10.0F),
            PartPose.f_171404_
        );

        // Third level of nesting under root: root, then left_front_leg, then left_front_leg_tip,
        // then left_front_foot.
        PartDefinition leftFrontFoot = leftFrontLegTip.m_171597_("left_front_foot");
        // Centred on zero across the first axis (-6 plus 12), so the right foot repeats it
        // unchanged.
        leftFrontFoot.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(23, 205).m_171481_(-6.0F, -2.0F, -13.0F, 12.0F, 4.0F, 12.0F),
            PartPose.f_171404_
        );

        // Depends on rightFrontLegTip, which in turn depends on rightFrontLeg.
        PartDefinition rightFrontFoot = rightFrontLegTip.m_171597_("right_front_foot");
        // Same arguments as the left front foot.
        rightFrontFoot.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(23, 205).m_171481_(-6.0F, -2.0F, -13.0F, 12.0F, 4.0F, 12.0F),
            PartPose.f_171404_
        );

        // Start of the hind leg chain, nested the same way as the front legs: leg, then tip, then
        // foot.
        PartDefinition leftHindLeg = root.m_171597_("left_hind_leg");
        // Centred on zero (-10 plus 20), so both hind legs get the same pair.
        leftHindLeg.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(0, 208).m_171481_(-10.0F, 2.0F, -10.0F, 20.0F, 14.0F, 20.0F),
            PartPose.f_171404_
        );

        // Parent of right_hind_leg_tip.
        PartDefinition rightHindLeg = root.m_171597_("right_hind_leg");
        // Same arguments as the left hind leg.
        rightHindLeg.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(0, 208).m_171481_(-10.0F, 2.0F, -10.0F, 20.0F, 14.0F, 20.0F),
            PartPose.f_171404_
        );

        // Obtained from leftHindLeg; the foot lookup below needs this variable.
        PartDefinition leftHindLegTip = leftHindLeg.m_171597_("left_hind_leg_tip");
        // -8 plus 16 is centred on zero, so the right tip matches exactly.
        leftHindLegTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(32, 213).m_171481_(-8.0F, 10.0F, -2.0F, 16.0F, 14.0F, 16.0F),
            PartPose.f_171404_
        );

        // Obtained from rightHindLeg.
        PartDefinition rightHindLegTip = rightHindLeg.m_171597_("right_hind_leg_tip");
        // Same arguments as the left hind leg tip.
        rightHindLegTip.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(32, 213).m_171481_(-8.0F, 10.0F, -2.0F, 16.0F, 14.0F, 16.0F),
            PartPose.f_171404_
        );

        // Deepest left hind lookup; it needs all three earlier hind leg lookups on this side.
        PartDefinition leftHindFoot = leftHindLegTip.m_171597_("left_hind_foot");
        // Centred on zero (-10 plus 20), so it is shared with the right hind foot.
        leftHindFoot.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(11, 216).m_171481_(-10.0F, -2.0F, -21.0F, 20.0F, 5.0F, 16.0F),
            PartPose.f_171404_
        );

        // Last lookup in add; nothing later depends on it.
        PartDefinition rightHindFoot = rightHindLegTip.m_171597_("right_hind_foot");
        // Same arguments as the left hind foot; this is the last child added, after which add
        // returns without a value.
        rightHindFoot.m_171599_(
            NAME,
            CubeListBuilder.m_171558_()
                .m_171514_(11, 216).m_171481_(-10.0F, -2.0F, -21.0F, 20.0F, 5.0F, 16.0F),
            PartPose.f_171404_
        );
    }
}
