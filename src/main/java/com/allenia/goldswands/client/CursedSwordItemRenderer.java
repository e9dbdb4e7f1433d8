/*
 * Draws the sword item as a 3D model whose geometry is defined in code. One shared instance serves
 * every render, and the first call bakes two model parts from cuboid definitions on a 256x256
 * texture and caches them in static fields. Each call pushes the pose stack, applies a transform,
 * draws both parts into one buffer and pops. The transform is either an in-hand one built from the
 * first- or third-person constants or one fixed transform used for every other display context.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Renders the Cursed Sword as a baked 3D model using the dracosis.png texture.
 */
public class CursedSwordItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Built when the class loads; the private constructor takes both superclass arguments from the
     * running Minecraft client, so the client must exist by then.
     */
    public static final CursedSwordItemRenderer INSTANCE = new CursedSwordItemRenderer();

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/dracosis.png");

    /**
     * Each box below is declared twice with the same bounds, once limited to these side faces and
     * once to UP_DOWN, each after its own texture offset, so side and end faces map to different
     * areas of the texture.
     */
    private static final Set<Direction> SIDES =
            EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST);
    private static final Set<Direction> UP_DOWN =
            EnumSet.of(Direction.UP, Direction.DOWN);

    // --- Rotation values ---

    private static final Vector3f BLADE_AXIS_VEC = new Vector3f(0f, 0.38268343f, -0.9238795f);
    /**
     * BLADE_AXIS_VEC has unit length (0.3827² + 0.9239² ≈ 1); its components are the sine and
     * cosine of 22.5°, the same angle as the 0.3927 rad tilt given to weapon_main.
     */
    private static final Axis BLADE_AXIS = Axis.m_253057_(BLADE_AXIS_VEC);

    // Third person
    private static final float YAW_THIRD   = 0f;
    private static final float PITCH_THIRD = 109.5f;

    // First person
    private static final float YAW_FIRST   = 0f;
    private static final float PITCH_FIRST = 77.5f;

    // Inner-axis roll (blade direction).
    private static final float ROLL_THIRD = 0f;
    /**
     * Both rolls are 0, so the rotation about BLADE_AXIS leaves the pose unchanged in either view.
     */
    private static final float ROLL_FIRST = 0f;

    // Rotation order is fixed in code: yaw → pitch → roll.

    // --- Position values (translation after rotation, anchor and per-view nudges) ---

    private static final float INNER_X = 0.25f;
    /**
     * INNER_Y and INNER_Z have the same magnitudes as BLADE_AXIS_VEC's components and are applied
     * after all rotations, so they act in the rotated frame.
     */
    private static final float INNER_Y = -0.9238795f;
    private static final float INNER_Z = -0.3826834f;
    /**
     * Moves the pivot to the middle of the item's unit cube before rotating.
     */
    private static final float ANCHOR = 0.5f;

    private static final float NUDGE_X_THIRD = 0f;
    private static final float NUDGE_Y_THIRD = -0.1471f;
    /**
     * Added to ANCHOR, these start third person at (0.5, 0.3529, 0.6471), while first person uses
     * the bare anchor.
     */
    private static final float NUDGE_Z_THIRD = 0.1471f;

    private static final float NUDGE_X_FIRST = 0f;
    private static final float NUDGE_Y_FIRST = 0f;
    private static final float NUDGE_Z_FIRST = 0f;

    // Scale used when the sword is not held in hand.
    private static final float FIT = 0.48f;
    // -------------------------------------------------------------------------

    private static ModelPart WEAPON_MAIN;
    private static ModelPart WEAPON_TIP;

    private CursedSwordItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    private static void bakeIfNeeded() {
        // Both parts are assigned together at the end, so checking WEAPON_MAIN alone tells whether
        // baking has already happened.
        if (WEAPON_MAIN != null) return;

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Three boxes of 4x4x12, 8x12x4 and 4x8x24 units, all in one part tilted 0.3927 rad
        // (22.5°).
        root.m_171599_("weapon_main", CubeListBuilder.m_171558_()
                        .m_171514_(72, 184)
                        .m_271786_(-6.0f, 14.0f, -6.0f, 4.0f, 4.0f, 12.0f, SIDES)
                        .m_171514_(72, 200)
                        .m_271786_(-6.0f, 14.0f, -6.0f, 4.0f, 4.0f, 12.0f, UP_DOWN)
                        .m_171514_(96, 154)
                        .m_271786_(-8.0f, 10.0f, -8.0f, 8.0f, 12.0f, 4.0f, SIDES)
                        .m_171514_(96, 170)
                        .m_271786_(-8.0f, 10.0f, -8.0f, 8.0f, 12.0f, 4.0f, UP_DOWN)
                        .m_171514_(40, 158)
                        .m_271786_(-6.0f, 12.0f, -32.0f, 4.0f, 8.0f, 24.0f, SIDES)
                        .m_171514_(40, 190)
                        .m_271786_(-6.0f, 12.0f, -32.0f, 4.0f, 8.0f, 24.0f, UP_DOWN),
                PartPose.m_171423_(0.0f, 0.0f, 0.0f, 0.3927f, 0.0f, 0.0f)
        );

        // The tip is one 4x8x8 box with its own tilt of -0.34907 rad (-20°), opposite in sign to
        // weapon_main.
        root.m_171599_("weapon_tip", CubeListBuilder.m_171558_()
                        .m_171514_(88, 166)
                        .m_271786_(-6.0f, 28.713f, -15.8343f, 4.0f, 8.0f, 8.0f, SIDES)
                        .m_171514_(88, 182)
                        .m_271786_(-6.0f, 28.713f, -15.8343f, 4.0f, 8.0f, 8.0f, UP_DOWN),
                PartPose.m_171423_(0.0f, 0.0f, 0.0f, -0.34907f, 0.0f, 0.0f)
        );

        // The 256x256 size sets how the texture offsets above map onto the texture; the child
        // names looked up next must match those given to m_171599_.
        ModelPart bakedRoot = LayerDefinition.m_171565_(mesh, 256, 256)
                .m_171564_();
        WEAPON_MAIN = bakedRoot.m_171324_("weapon_main");
        WEAPON_TIP = bakedRoot.m_171324_("weapon_tip");
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        bakeIfNeeded();
        // Pushed here and popped at the end so none of these transforms reach whatever renders
        // after this item.
        poseStack.m_85836_();

        boolean firstPerson = displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Both hands count as held in first and third person; every other context, such as GUI
        // slots or items on the ground, takes the fixed transform.
        boolean held = firstPerson
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

        if (held) {
            float yaw   = firstPerson ? YAW_FIRST : YAW_THIRD;
            float pitch = firstPerson ? PITCH_FIRST : PITCH_THIRD;
            float roll  = firstPerson ? ROLL_FIRST : ROLL_THIRD;
            float nx    = firstPerson ? NUDGE_X_FIRST : NUDGE_X_THIRD;
            float ny    = firstPerson ? NUDGE_Y_FIRST : NUDGE_Y_THIRD;
            float nz    = firstPerson ? NUDGE_Z_FIRST : NUDGE_Z_THIRD;

            // Order matters: translate to the anchor plus nudge, turn by yaw, pitch and roll, then
            // apply the inner offset, which therefore moves along the rotated axes.
            poseStack.m_252880_(ANCHOR + nx, ANCHOR + ny, ANCHOR + nz);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            poseStack.m_252781_(BLADE_AXIS.m_252977_(roll));
            poseStack.m_252880_(INNER_X, INNER_Y, INNER_Z);
        } else {
            poseStack.m_252880_(0.5f, 0.5f, 0.5f);
            // Scaling comes before the later rotations and translation, so the final (0.25,
            // -1.3268, 0.4689) offset is also shrunk to 0.48 times its length.
            poseStack.m_85841_(FIT, FIT, FIT);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(67.5f));
            poseStack.m_85837_(0.25, -1.3268, 0.4689);
        }

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        WEAPON_MAIN.m_104301_(poseStack, vertexConsumer, packedLight, packedOverlay);
        WEAPON_TIP.m_104301_(poseStack, vertexConsumer, packedLight, packedOverlay);

        poseStack.m_85849_();
    }
}
