// Stand-in for Minecraft's QuadrupedModel: head, body and four legs with a plain look/walk pose; drawing is a no-op.
package net.minecraft.client.model;

import com.google.common.collect.ImmutableList;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

/**
 * Builds a four-legged part tree in which the leg height lowers the head and body. The walk cycle
 * swings diagonal pairs of legs together.
 */
public abstract class QuadrupedModel<T extends Entity> extends AgeableListModel<T> {
    protected final ModelPart f_103492_;
    protected final ModelPart f_103493_;
    protected final ModelPart f_170852_;
    protected final ModelPart f_170853_;
    protected final ModelPart f_170854_;
    protected final ModelPart f_170855_;

    /**
     * This stub ignores the baby head and body offsets, the scales and the head-scaling flag. The
     * game's model passes them to its parent, which uses them to size and shift baby mobs.
     */
    protected QuadrupedModel(ModelPart root, boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset,
                             float babyHeadScale, float babyBodyScale, int bodyYOffset) {
        this.f_103492_ = root.m_171324_("head");
        this.f_103493_ = root.m_171324_("body");
        this.f_170852_ = root.m_171324_("right_hind_leg");
        this.f_170853_ = root.m_171324_("left_hind_leg");
        this.f_170854_ = root.m_171324_("right_front_leg");
        this.f_170855_ = root.m_171324_("left_front_leg");
    }

    public static MeshDefinition m_170864_(int legSize, CubeDeformation grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float legY = 24 - legSize;
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4F, -4F, -8F, 8F, 8F, 8F, grow),
                PartPose.m_171419_(0F, 18F - legSize, -6F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(28, 8).m_171488_(-5F, -10F, -7F, 10F, 16F, 8F, grow),
                PartPose.m_171423_(0F, 17F - legSize, 2F, (float) Math.PI / 2F, 0F, 0F));
        CubeListBuilder leg = CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2F, 0F, -2F, 4F, legSize, 4F, grow);
        root.m_171599_("right_hind_leg", leg, PartPose.m_171419_(-3F, legY, 7F));
        root.m_171599_("left_hind_leg", leg, PartPose.m_171419_(3F, legY, 7F));
        root.m_171599_("right_front_leg", leg, PartPose.m_171419_(-3F, legY, -5F));
        root.m_171599_("left_front_leg", leg, PartPose.m_171419_(3F, legY, -5F));
        return mesh;
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return ImmutableList.of(f_103492_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return ImmutableList.of(f_103493_, f_170852_, f_170853_, f_170854_, f_170855_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float deg = (float) Math.PI / 180F;
        f_103492_.f_104203_ = headPitch * deg;
        f_103492_.f_104204_ = netHeadYaw * deg;
        float swing = limbSwing * 0.6662F;
        f_170852_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_170853_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_170854_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_170855_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
    }
}
