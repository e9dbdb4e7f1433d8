/*
 * Builds a mesh as a tree of empty grouping bones, with all cubes on the leaf parts, and hands
 * posing to DracosisAnimator on each frame. The constructor resolves every part by its path
 * through the tree and registers it under a string key in parts. It also stores a six-float rest
 * pose under the same key, copied from the PartPose values in createBodyLayer, so the two must be
 * edited together. The animator receives both maps plus the entity's animation state and elapsed
 * seconds.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.client.model.animation.DracosisAnimator;
import com.allenia.goldswands.entity.DracosisEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Dracosis model: a bone hierarchy (body, torso, head, arms, legs) whose
 * geometry lives in the leaf parts. Each part is registered by name in
 * {@link #parts} together with its rest pose, so {@link DracosisAnimator} can
 * drive the bones by name.
 */
public class DracosisModel extends HierarchicalModel<DracosisEntity> {

    /**
     * The keys match the part names used in createBodyLayer, and the animator reaches the bones
     * only through this map.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    // Rest pose per part: x, y, z offset followed by x, y, z rotation.
    private final Map<String, float[]> restPose = new HashMap<>();
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart arms,
             arm1,
             arm2;
    private final ModelPart legs,
             leg2,
             leg1;
    private final ModelPart head_p1;
    private final ModelPart torso_p1;
    private final ModelPart arm1_p1;
    private final ModelPart arm1_p2;

    /**
     * Each lookup walks down from root by child names, so these paths must follow the tree built
     * in createBodyLayer exactly.
     */
    public DracosisModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.torso = this.body.m_171324_("torso");
        this.head = this.body.m_171324_("torso").m_171324_("head");
        this.arms = this.body.m_171324_("arms");
        this.arm1 = this.body.m_171324_("arms").m_171324_("arm1");
        this.arm2 = this.body.m_171324_("arms").m_171324_("arm2");
        this.legs = this.body.m_171324_("legs");
        this.leg2 = this.body.m_171324_("legs").m_171324_("leg2");
        this.leg1 = this.body.m_171324_("legs").m_171324_("leg1");
        this.head_p1 = this.body.m_171324_("torso").m_171324_("head").m_171324_("head_p1");
        this.torso_p1 = this.body.m_171324_("torso").m_171324_("torso_p1");
        this.arm1_p1 = this.body.m_171324_("arms").m_171324_("arm1").m_171324_("arm1_p1");
        this.arm1_p2 = this.body.m_171324_("arms").m_171324_("arm1").m_171324_("arm1_p2");
        // There are thirteen entries, one per part in the tree, including the empty grouping
        // bones.
        this.parts.put("body", this.body);
        this.parts.put("torso", this.torso);
        this.parts.put("head", this.head);
        this.parts.put("arms", this.arms);
        this.parts.put("arm1", this.arm1);
        this.parts.put("arm2", this.arm2);
        this.parts.put("legs", this.legs);
        this.parts.put("leg2", this.leg2);
        this.parts.put("leg1", this.leg1);
        this.parts.put("head_p1", this.head_p1);
        this.parts.put("torso_p1", this.torso_p1);
        this.parts.put("arm1_p1", this.arm1_p1);
        this.parts.put("arm1_p2", this.arm1_p2);
        // Each array is a fresh six-element copy of the PartPose that createBodyLayer gives the
        // same part.
        this.restPose.put("body", new float[]{0.000000F, -0.000000F, 0.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("torso", new float[]{0.000000F, -26.000000F, 2.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("head", new float[]{0.000000F, -10.000000F, -2.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("arms", new float[]{0.000000F, -32.000000F, 0.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("arm1", new float[]{-10.000000F, 2.000000F, 0.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("arm2", new float[]{10.000000F, 2.000000F, 0.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("legs", new float[]{0.000000F, -0.000000F, 0.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("leg2", new float[]{6.000000F, -16.000000F, 4.000000F, -0.000000F, 0.000000F, -0.000000F});
        this.restPose.put("leg1", new float[]{-6.000000F, -16.000000F, 4.000000F, -0.000000F, 0.000000F, -0.000000F});
        // Rotations are in radians: 0.08727 ≈ 5°, 0.17453 ≈ 10°, 0.3927 ≈ 22.5° and -0.34907 ≈
        // -20°. Only head_p1, torso_p1, arm1_p1 and arm1_p2 carry any.
        this.restPose.put("head_p1", new float[]{0.000000F, 36.000000F, 0.000000F, 0.08727F, 0.000000F, -0.000000F});
        this.restPose.put("torso_p1", new float[]{0.000000F, 26.000000F, -2.000000F, 0.17453F, 0.000000F, -0.000000F});
        this.restPose.put("arm1_p1", new float[]{0.000000F, -0.000000F, 0.000000F, 0.3927F, 0.000000F, -0.000000F});
        this.restPose.put("arm1_p2", new float[]{0.000000F, -0.000000F, 0.000000F, -0.34907F, 0.000000F, -0.000000F});
    }

    /** The four side faces. */
    private static final Set<Direction> SIDES =
            EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST);
    /** The top and bottom faces, textured from a separate UV region. */
    private static final Set<Direction> UP_DOWN = EnumSet.of(Direction.UP, Direction.DOWN);

    /**
     * body, torso, arms, arm1 and legs get empty cube lists and act only as pivots. Every cube is
     * added twice, with SIDES and UP_DOWN, so that side and top-bottom faces read separate UV
     * regions.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.000000F, -0.000000F, 0.000000F));

        // Torso sits 26 up from body, and head another 10, so the head pivot is at y -36. The head
        // box then spans y -52 to -36.
        PartDefinition torso = body.m_171599_("torso", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.000000F, -26.000000F, 2.000000F));

        PartDefinition head = torso.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 174).m_271786_(-8.000000F, -16.000000F, -8.000000F, 16.000000F, 16.000000F, 16.000000F, SIDES)
                .m_171514_(0, 206).m_271786_(-8.000000F, -16.000000F, -8.000000F, 16.000000F, 16.000000F, 16.000000F, UP_DOWN),
                PartPose.m_171419_(0.000000F, -10.000000F, -2.000000F));

        // The offset (0, 36, 0) cancels the torso and head offsets (-26 and -10), putting this
        // pivot back at the body origin. Its 5° tilt turns about that point, and its boxes are
        // given relative to it: a 32-wide bar at y -54 to -48, plus a 6x8x6 block at each end
        // rising to y -62.
        head.m_171599_("head_p1", CubeListBuilder.m_171558_()
                .m_171514_(54, 238).m_271786_(-16.000000F, -54.000000F, -2.000000F, 32.000000F, 6.000000F, 6.000000F, SIDES)
                .m_171514_(54, 250).m_271786_(-16.000000F, -54.000000F, -2.000000F, 32.000000F, 6.000000F, 6.000000F, UP_DOWN)
                .m_171514_(98, 198).m_271786_(10.000000F, -62.000000F, -2.000000F, 6.000000F, 8.000000F, 6.000000F, SIDES)
                .m_171514_(98, 212).m_271786_(10.000000F, -62.000000F, -2.000000F, 6.000000F, 8.000000F, 6.000000F, UP_DOWN)
                .m_171514_(0, 138).m_271786_(-16.000000F, -62.000000F, -2.000000F, 6.000000F, 8.000000F, 6.000000F, SIDES)
                .m_171514_(0, 152).m_271786_(-16.000000F, -62.000000F, -2.000000F, 6.000000F, 8.000000F, 6.000000F, UP_DOWN),
                PartPose.m_171423_(0.000000F, 36.000000F, 0.000000F, 0.08727F, 0.000000F, -0.000000F));

        // As with head_p1, the offset (0, 26, -2) cancels torso's (0, -26, 2). The 20x20x14 box at
        // y -36 to -16 is therefore tilted 10° about the body origin.
        torso.m_171599_("torso_p1", CubeListBuilder.m_171558_()
                .m_171514_(0, 208).m_271786_(-10.000000F, -36.000000F, 0.000000F, 20.000000F, 20.000000F, 14.000000F, SIDES)
                .m_171514_(0, 242).m_271786_(-10.000000F, -36.000000F, 0.000000F, 20.000000F, 20.000000F, 14.000000F, UP_DOWN),
                PartPose.m_171423_(0.000000F, 26.000000F, -2.000000F, 0.17453F, 0.000000F, -0.000000F));

        PartDefinition arms = body.m_171599_("arms", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.000000F, -32.000000F, 0.000000F));

        PartDefinition arm1 = arms.m_171599_("arm1", CubeListBuilder.m_171558_(), PartPose.m_171419_(-10.000000F, 2.000000F, 0.000000F));

        // arms plus arm1 put this pivot at (-10, -30, 0). The main 8x24x8 cube spans x -18 to -10
        // in body space, and the three smaller cubes share the 22.5° tilt.
        arm1.m_171599_("arm1_p1", CubeListBuilder.m_171558_()
                .m_171514_(72, 204).m_271786_(-8.000000F, -4.000000F, -4.000000F, 8.000000F, 24.000000F, 8.000000F, SIDES)
                .m_171514_(72, 236).m_271786_(-8.000000F, -4.000000F, -4.000000F, 8.000000F, 24.000000F, 8.000000F, UP_DOWN)
                .m_171514_(72, 184).m_271786_(-6.000000F, 14.000000F, -6.000000F, 4.000000F, 4.000000F, 12.000000F, SIDES)
                .m_171514_(72, 200).m_271786_(-6.000000F, 14.000000F, -6.000000F, 4.000000F, 4.000000F, 12.000000F, UP_DOWN)
                .m_171514_(96, 154).m_271786_(-8.000000F, 10.000000F, -8.000000F, 8.000000F, 12.000000F, 4.000000F, SIDES)
                .m_171514_(96, 170).m_271786_(-8.000000F, 10.000000F, -8.000000F, 8.000000F, 12.000000F, 4.000000F, UP_DOWN)
                .m_171514_(40, 158).m_271786_(-6.000000F, 12.000000F, -32.000000F, 4.000000F, 8.000000F, 24.000000F, SIDES)
                .m_171514_(40, 190).m_271786_(-6.000000F, 12.000000F, -32.000000F, 4.000000F, 8.000000F, 24.000000F, UP_DOWN),
                PartPose.m_171423_(0.000000F, -0.000000F, 0.000000F, 0.3927F, 0.000000F, -0.000000F));

        // This part shares arm1's pivot but turns -20° instead of arm1_p1's 22.5°, so its cube is
        // placed separately from arm1_p1's cubes.
        arm1.m_171599_("arm1_p2", CubeListBuilder.m_171558_()
                .m_171514_(88, 166).m_271786_(-6.000000F, 28.713000F, -15.8343F, 4.000000F, 8.000000F, 8.000000F, SIDES)
                .m_171514_(88, 182).m_271786_(-6.000000F, 28.713000F, -15.8343F, 4.000000F, 8.000000F, 8.000000F, UP_DOWN),
                PartPose.m_171423_(0.000000F, -0.000000F, 0.000000F, -0.34907F, 0.000000F, -0.000000F));

        // The pivot at x 10 and box x 0 to 8 mirror arm1_p1's main cube across x, covering x 10 to
        // 18. arm2 has no tilt and no extra cubes.
        arms.m_171599_("arm2", CubeListBuilder.m_171558_()
                .m_171514_(0, 150).m_271786_(0.000000F, -4.000000F, -4.000000F, 8.000000F, 24.000000F, 8.000000F, SIDES)
                .m_171514_(0, 182).m_271786_(0.000000F, -4.000000F, -4.000000F, 8.000000F, 24.000000F, 8.000000F, UP_DOWN),
                PartPose.m_171419_(10.000000F, 2.000000F, 0.000000F));

        PartDefinition legs = body.m_171599_("legs", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.000000F, -0.000000F, 0.000000F));

        // Pivot y -16 with box y -2 to 16 puts the leg at y -18 to 0, ending at the body origin.
        // leg1 differs only in pivot x (-6) and UV region.
        legs.m_171599_("leg2", CubeListBuilder.m_171558_()
                .m_171514_(88, 124).m_271786_(-4.000000F, -2.000000F, -4.000000F, 8.000000F, 18.000000F, 8.000000F, SIDES)
                .m_171514_(88, 150).m_271786_(-4.000000F, -2.000000F, -4.000000F, 8.000000F, 18.000000F, 8.000000F, UP_DOWN),
                PartPose.m_171419_(6.000000F, -16.000000F, 4.000000F));

        legs.m_171599_("leg1", CubeListBuilder.m_171558_()
                .m_171514_(32, 148).m_271786_(-4.000000F, -2.000000F, -4.000000F, 8.000000F, 18.000000F, 8.000000F, SIDES)
                .m_171514_(32, 174).m_271786_(-4.000000F, -2.000000F, -4.000000F, 8.000000F, 18.000000F, 8.000000F, UP_DOWN),
                PartPose.m_171419_(-6.000000F, -16.000000F, 4.000000F));

        // The 256x256 texture covers the UV origins used above, which reach v 250.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public void m_6973_(DracosisEntity entity, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        // Only ageInTicks feeds the animation, through getAnimationStateSeconds. limbSwing,
        // limbSwingAmount, netHeadYaw and headPitch are not used here.
        DracosisAnimator.INSTANCE.apply(this.parts, this.restPose,
                entity.getAnimationState(), entity.getAnimationStateSeconds(ageInTicks));
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }
}
