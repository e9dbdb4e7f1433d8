// Stand-in for Minecraft's SkeletonModel: the humanoid model with thin limbs; drawing is a no-op.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Mob;

/**
 * Replaces the humanoid arms and legs with thin limbs. Unlike the game's model, it adds no
 * bow-drawing or aggressive arm pose.
 */
public class SkeletonModel<T extends Mob> extends HumanoidModel<T> {
    public SkeletonModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0F);
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-1F, -2F, -1F, 2F, 12F, 2F),
                PartPose.m_171419_(-5F, 2F, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171481_(-1F, -2F, -1F, 2F, 12F, 2F),
                PartPose.m_171419_(5F, 2F, 0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-1F, 0F, -1F, 2F, 12F, 2F),
                PartPose.m_171419_(-2F, 12F, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171481_(-1F, 0F, -1F, 2F, 12F, 2F),
                PartPose.m_171419_(2F, 12F, 0F));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }
}
