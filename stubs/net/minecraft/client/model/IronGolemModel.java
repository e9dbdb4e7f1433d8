// Stand-in for Minecraft's IronGolemModel: the golem parts with a plain look/walk pose; drawing is a no-op.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * Builds the iron golem part tree and poses it from the look angles and a cosine walk swing. The
 * game's model swings the limbs on a triangle wave and raises the arms for attacks and flower
 * offers, which this stub leaves out.
 */
public class IronGolemModel<T extends IronGolem> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public IronGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4F, -12F, -5.5F, 8F, 10F, 8F), PartPose.m_171419_(0F, -7F, -2F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 40).m_171481_(-9F, -2F, -6F, 18F, 12F, 11F), PartPose.m_171419_(0F, -7F, 0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(60, 21).m_171481_(-13F, -2.5F, -3F, 4F, 30F, 6F), PartPose.m_171419_(0F, -7F, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(60, 58).m_171481_(9F, -2.5F, -3F, 4F, 30F, 6F), PartPose.m_171419_(0F, -7F, 0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(37, 0).m_171481_(-3.5F, -3F, -3F, 6F, 16F, 5F), PartPose.m_171419_(-4F, 11F, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(60, 0).m_171480_().m_171481_(-3.5F, -3F, -3F, 6F, 16F, 5F), PartPose.m_171419_(5F, 11F, 0F));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float deg = (float) Math.PI / 180F;
        head.f_104204_ = netHeadYaw * deg;
        head.f_104203_ = headPitch * deg;
        float swing = limbSwing * 0.6662F;
        rightLeg.f_104203_ = -1.5F * (float) Math.cos(swing) * limbSwingAmount;
        leftLeg.f_104203_ = 1.5F * (float) Math.cos(swing) * limbSwingAmount;
        rightArm.f_104203_ = 1.5F * (float) Math.cos(swing) * limbSwingAmount;
        leftArm.f_104203_ = -1.5F * (float) Math.cos(swing) * limbSwingAmount;
    }
}
