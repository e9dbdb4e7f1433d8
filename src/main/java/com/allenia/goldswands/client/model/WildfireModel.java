/*
 * Builds and animates the Wildfire: a floating head over a column of fire rods, with four shields
 * circling it. m_6973_ turns the head with the look angles, bobs the rods, spins the shields
 * around the body from ageInTicks and hides them while the entity's shields are down.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.WildfireEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class WildfireModel extends HierarchicalModel<WildfireEntity> {

    /**
     * These counts are used both to build and to look up parts, so the names run from shield0 to
     * shield3 and from rod0 to rod3.
     */
    private static final int SHIELDS = 4;
    private static final int RODS = 4;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart[] shields = new ModelPart[SHIELDS];
    private final ModelPart[] rods = new ModelPart[RODS];

    /**
     * Every part is a direct child of the root, so each one is fetched from the root.
     */
    public WildfireModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        for (int i = 0; i < SHIELDS; i++) this.shields[i] = root.m_171324_("shield" + i);
        for (int i = 0; i < RODS; i++) this.rods[i] = root.m_171324_("rod" + i);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // The head cube spans y −8 to 0, so it sits above its pivot.
        parts.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4f, -8f, -4f, 8f, 8f, 8f),
                PartPose.m_171419_(0f, 0f, 0f));
        for (int i = 0; i < SHIELDS; i++) {
            // The cube lies at z 9 to 10, nine units out from the pivot. The baked yaw i·π/2
            // spaces the shields at 0, π/2, π and 3π/2, but m_6973_ overwrites that yaw every
            // frame.
            parts.m_171599_("shield" + i, CubeListBuilder.m_171558_()
                            .m_171514_(32, 0).m_171481_(-5f, -6f, 9f, 10f, 18f, 1f),
                    PartPose.m_171423_(0f, 6f, 0f, 0f, i * (float) Math.PI / 2f, 0f));
        }
        for (int i = 0; i < RODS; i++) {
            // All rods are baked at the same pivot, and m_6973_ spreads them apart.
            parts.m_171599_("rod" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 16).m_171481_(-1f, 0f, -1f, 2f, 8f, 2f),
                    PartPose.m_171419_(0f, 2f, 0f));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(WildfireEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // There is no reset here, so each animated field must be assigned fully on every call.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180f);
        // Hiding uses the visible flag, and the yaw below keeps updating, so shields come back at
        // their current angle.
        boolean shieldsUp = !entity.isShieldsDown();
        for (int i = 0; i < SHIELDS; i++) {
            this.shields[i].f_104207_ = shieldsUp;
            // At 0.05 rad a tick one lap takes about 125.7 ticks, and the i·π/2 term keeps the 90°
            // spacing; at age 0, shield 1 sits at π/2.
            this.shields[i].f_104204_ = ageInTicks * 0.05f + i * (float) Math.PI / 2f;
        }
        // The rods circle close under the head and bob out of step with each other.
        for (int i = 0; i < RODS; i++) {
            float angle = ageInTicks * 0.1f + i * (float) Math.PI / 2f;
            // Places the rod on a circle of radius 3 using cosine for x and m_14031_ (sine) for z.
            // At age 0, rod 0 sits at (3, 0) and rod 1 at (0, 3).
            this.rods[i].f_104200_ = Mth.m_14089_(angle) * 3f;
            this.rods[i].f_104202_ = Mth.m_14031_(angle) * 3f;
            // y swings between 1 and 3 around 2. Each rod's phase is shifted by i radians, not by
            // π/2, so the bobbing does not match the circling.
            this.rods[i].f_104201_ = 2f + Mth.m_14089_(ageInTicks * 0.25f + i) ;
        }
    }
}
