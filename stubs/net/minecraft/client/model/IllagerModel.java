// Stand-in for Minecraft's IllagerModel: the illager parts (head, hat, arms, legs) with a plain look/walk pose; drawing is a no-op.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.AbstractIllager;

/**
 * Builds the illager part tree and poses the head, arms and legs from the look angles and the walk
 * swing. Unlike the game's model, it leaves the hat visible and never reads an arm pose.
 */
public class IllagerModel<T extends AbstractIllager> extends HierarchicalModel<T> implements ArmedModel {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public IllagerModel(ModelPart root) {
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
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4F, -10F, -4F, 8F, 10F, 8F), PartPose.f_171404_);
        head.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171481_(-4F, -10F, -4F, 8F, 12F, 8F), PartPose.f_171404_);
        head.m_171599_("nose", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-1F, -1F, -6F, 2F, 4F, 2F), PartPose.m_171419_(0F, -2F, 0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 20).m_171481_(-4F, 0F, -3F, 8F, 12F, 6F), PartPose.f_171404_);
        root.m_171599_("arms", CubeListBuilder.m_171558_().m_171514_(44, 22).m_171481_(-8F, -2F, -2F, 4F, 8F, 4F), PartPose.m_171419_(0F, 3F, -1F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171481_(-2F, 0F, -2F, 4F, 12F, 4F), PartPose.m_171419_(-2F, 12F, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171480_().m_171481_(-2F, 0F, -2F, 4F, 12F, 4F), PartPose.m_171419_(2F, 12F, 0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 46).m_171481_(-3F, -2F, -2F, 4F, 12F, 4F), PartPose.m_171419_(-5F, 2F, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 46).m_171480_().m_171481_(-1F, -2F, -2F, 4F, 12F, 4F), PartPose.m_171419_(5F, 2F, 0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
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
        rightArm.f_104203_ = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        leftArm.f_104203_ = (float) Math.cos(swing) * limbSwingAmount;
        rightLeg.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).m_104299_(poseStack);
    }
}
