// Stand-in for Minecraft's TridentModel: one root part; drawing is a no-op.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;

/**
 * Defines only the pole, without the game's base and spike parts, and draws the root.
 */
public class TridentModel extends Model {
    private final ModelPart root;

    public TridentModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("pole", CubeListBuilder.m_171558_().m_171514_(0, 6).m_171481_(-0.5F, 2F, -0.5F, 1F, 25F, 1F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}
