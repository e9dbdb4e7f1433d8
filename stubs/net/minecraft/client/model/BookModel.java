// Stand-in for Minecraft's BookModel: covers, pages and spine as parts posed by the open/flip amounts; drawing is a no-op.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;

public class BookModel extends Model {
    private final ModelPart root;
    private final ModelPart leftLid;
    private final ModelPart rightLid;
    private final ModelPart leftPages;
    private final ModelPart rightPages;
    private final ModelPart flipPage1;
    private final ModelPart flipPage2;

    public BookModel(ModelPart root) {
        super(RenderType::m_110446_);
        this.root = root;
        this.leftLid = root.m_171324_("left_lid");
        this.rightLid = root.m_171324_("right_lid");
        this.leftPages = root.m_171324_("left_pages");
        this.rightPages = root.m_171324_("right_pages");
        this.flipPage1 = root.m_171324_("flip_page1");
        this.flipPage2 = root.m_171324_("flip_page2");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("left_lid", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-6F, -5F, -0.005F, 6F, 10F, 0.005F), PartPose.m_171419_(0F, 0F, -1F));
        root.m_171599_("right_lid", CubeListBuilder.m_171558_().m_171514_(16, 0).m_171481_(0F, -5F, -0.005F, 6F, 10F, 0.005F), PartPose.m_171419_(0F, 0F, 1F));
        root.m_171599_("seam", CubeListBuilder.m_171558_().m_171514_(12, 0).m_171481_(-1F, -5F, 0F, 2F, 10F, 0.005F), PartPose.m_171423_(0F, 0F, 0F, 0F, (float) Math.PI / 2F, 0F));
        root.m_171599_("left_pages", CubeListBuilder.m_171558_().m_171514_(0, 10).m_171481_(0F, -4F, -0.99F, 5F, 8F, 1F), PartPose.f_171404_);
        root.m_171599_("right_pages", CubeListBuilder.m_171558_().m_171514_(12, 10).m_171481_(0F, -4F, -0.01F, 5F, 8F, 1F), PartPose.f_171404_);
        CubeListBuilder page = CubeListBuilder.m_171558_().m_171514_(24, 10).m_171481_(0F, -4F, 0F, 5F, 8F, 0.005F);
        root.m_171599_("flip_page1", page, PartPose.f_171404_);
        root.m_171599_("flip_page2", page, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    public void m_102292_(float time, float rightFlip, float leftFlip, float open) {
        // Uses Math.sin throughout, while the real BookModel uses Minecraft's table-based Mth.sin,
        // so angles can differ very slightly.
        float lid = (float) (Math.sin(time * 0.02F) * 0.1F + 1.25F) * open;
        leftLid.f_104204_ = (float) Math.PI + lid;
        rightLid.f_104204_ = -lid;
        leftPages.f_104204_ = lid;
        rightPages.f_104204_ = -lid;
        flipPage1.f_104204_ = lid - lid * 2F * rightFlip;
        flipPage2.f_104204_ = lid - lid * 2F * leftFlip;
        leftPages.f_104200_ = (float) Math.sin(lid);
        rightPages.f_104200_ = (float) Math.sin(lid);
        flipPage1.f_104200_ = (float) Math.sin(lid);
        flipPage2.f_104200_ = (float) Math.sin(lid);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}
