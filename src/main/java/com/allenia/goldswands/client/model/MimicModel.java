/*
 * Builds two chest-shaped mimic variants, each as a body layer plus a separate mouth layer, and
 * poses the two layers together. Both layers have a child named lid, and the mouth's base holds a
 * tongue; pose finds these by name, so the names here and in pose must stay in step. Each mouth
 * call reuses its body's box extents and lid pivot, so both lids turn about the same hinge and
 * line up when opened.
 */
package com.allenia.goldswands.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions and posing for the mimic's chest body and mouth.
 *
 * <p>UV areas on the 64x64 texture:
 * Chest body: base UV(0,19): 14x10x14 at (1,0,1), lid UV(0,0): 14x5x14 at (1,0,0).
 * Full body: base UV(0,21): 16x11x16 at (0,0,0), lid UV(0,0): 16x5x16 at (0,0,0).
 */
public final class MimicModel {
    private MimicModel() {
    }

    // ── Geometry ────────────────────────────────────────────────────────────────

    public static LayerDefinition chestBody() {
        // The lid pivots at y 9, z 1. The lock is a child of the lid, so it swings with the lid,
        // and at z 14 it sits just past the lid box's 0–14 depth.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(0, 19).m_171481_(1.0f, 0.0f, 1.0f, 14.0f, 10.0f, 14.0f), PartPose.f_171404_);
        PartDefinition lid = root.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(1.0f, 0.0f, 0.0f, 14.0f, 5.0f, 14.0f), PartPose.m_171419_(0.0f, 9.0f, 1.0f));
        lid.m_171599_("lock", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(7.0f, -1.0f, 14.0f, 2.0f, 4.0f, 1.0f), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition fullBody() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(0, 21).m_171481_(0.0f, 0.0f, 0.0f, 16.0f, 11.0f, 16.0f), PartPose.f_171404_);
        root.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0f, 0.0f, 0.0f, 16.0f, 5.0f, 16.0f), PartPose.m_171419_(0.0f, 11.0f, 0.0f));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition chestMouth() {
        // Matches chestBody: the box spans 1–15, the rim is at height 10 and the lid hinge is at
        // (9, 1).
        return mouth(1, 15, 10, 9, 1);
    }

    public static LayerDefinition fullMouth() {
        // Matches fullBody: the box spans 0–16, the rim is at 11 and the lid hinge is at (11, 0).
        return mouth(0, 16, 11, 11, 0);
    }

    // Mouth floor, lower teeth and tongue on the base; upper teeth on a lid hinged
    // at (hingeY, hingeZ). lo/hi are the box extents, rim the height of the mouth.
    private static LayerDefinition mouth(int lo, int hi, int rim, int hingeY, int hingeZ) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        int w = hi - lo;
        CubeListBuilder lower = CubeListBuilder.m_171558_();
        lower.m_171514_(0, 22).m_171481_(lo + 1, rim - 1.2f, lo + 1, w - 2, 1.0f, w - 2);
        // The front row sits at z hi − 2 with a tooth every 2 units. For the chest (lo 1, hi 15),
        // x runs 2, 4 … 12, which is six teeth.
        for (int x = lo + 1; x <= hi - 2; x += 2) {
            lower.m_171514_(0, 0).m_171481_(x, rim - 1, hi - 2, 1.0f, 3.0f, 1.0f);
        }
        // Teeth come in pairs on both walls, starting at z hi − 5 and stepping back by 3 while z ≥
        // lo + 3; the chest gets z 10, 7 and 4.
        for (int z = hi - 5; z >= lo + 3; z -= 3) {
            lower.m_171514_(0, 0).m_171481_(lo + 0.5f, rim - 1, z, 1.0f, 2.0f, 1.0f);
            lower.m_171514_(0, 0).m_171481_(hi - 1.5f, rim - 1, z, 1.0f, 2.0f, 1.0f);
        }
        PartDefinition base = root.m_171599_("base", lower, PartPose.f_171404_);
        base.m_171599_("tongue", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171481_(-2, 0, 0, 4, 1, 10), PartPose.m_171419_(8.0f, rim - 0.8f, hi - 5));
        CubeListBuilder upper = CubeListBuilder.m_171558_();
        // Lid children are placed relative to the hinge, so subtracting hingeZ converts to lid
        // space. For the chest, front = 15 − 1 − 2 = 12, which becomes z 13 once posed: the same
        // plane as the lower front row.
        float front = hi - hingeZ - 2;
        // Starting at lo + 2 and shifting by −0.5 sets the upper teeth half a unit off the lower
        // ones; for the chest that is 2.5, 4.5 … 12.5 against 2, 4 … 12.
        for (int x = lo + 2; x <= hi - 2; x += 2) {
            upper.m_171514_(0, 0).m_171481_(x - 0.5f, -3.0f, front, 1.0f, 3.0f, 1.0f);
        }
        // For the chest, lid-space z runs 9, 6, 3, which is 10, 7, 4 after the hinge offset,
        // matching the lower side teeth.
        for (float z = front - 3; z >= lo - hingeZ + 3; z -= 3) {
            upper.m_171514_(0, 0).m_171481_(lo + 0.5f, -2.0f, z, 1.0f, 2.0f, 1.0f);
            upper.m_171514_(0, 0).m_171481_(hi - 1.5f, -2.0f, z, 1.0f, 2.0f, 1.0f);
        }
        // The plate is centred in the mouth. For the chest, z = 8 − 1 − 2 = 5 in lid space, so it
        // spans 6–10 once posed.
        upper.m_171514_(0, 40).m_171481_(6.0f, -0.6f, (lo + hi) / 2f - hingeZ - 2, 4.0f, 1.0f, 4.0f);
        root.m_171599_("lid", upper, PartPose.m_171419_(0.0f, hingeY, hingeZ));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Opens the lid of both the body and the mouth by the same angle and sets
     * the tongue's pitch.
     */
    public static void pose(ModelPart body, ModelPart mouth, float openness, float tongue) {
        // openness is scaled by 1.25 and negated into a lid pitch in radians, so 1 gives −1.25.
        // Writing that one value to both lids makes body and mouth open as one, while the tongue
        // pitch is used unscaled.
        float lift = -openness * 1.25f;
        body.m_171324_("lid").f_104203_ = lift;
        mouth.m_171324_("lid").f_104203_ = lift;
        mouth.m_171324_("base").m_171324_("tongue").f_104203_ = tongue;
    }
}
