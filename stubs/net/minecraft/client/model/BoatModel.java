// Stand-in for Minecraft's BoatModel: the boat's bottom, sides and paddles as parts; drawing is a no-op.
package net.minecraft.client.model;

import com.google.common.collect.ImmutableList;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatModel extends ListModel<Boat> {
    private final ImmutableList<ModelPart> parts;

    public BoatModel(ModelPart root) {
        ImmutableList.Builder<ModelPart> b = ImmutableList.builder();
        for (String name : new String[]{"bottom", "back", "front", "right", "left", "left_paddle", "right_paddle"}) {
            b.add(root.m_171324_(name));
        }
        this.parts = b.build();
    }

    public static LayerDefinition createBodyModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("bottom", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-14F, -9F, -3F, 28F, 16F, 3F),
                PartPose.m_171423_(0F, 3F, 1F, (float) Math.PI / 2F, 0F, 0F));
        root.m_171599_("back", CubeListBuilder.m_171558_().m_171514_(0, 19).m_171481_(-13F, -7F, -1F, 18F, 6F, 2F),
                PartPose.m_171423_(-15F, 4F, 4F, 0F, (float) Math.PI * 1.5F, 0F));
        root.m_171599_("front", CubeListBuilder.m_171558_().m_171514_(0, 27).m_171481_(-8F, -7F, -1F, 16F, 6F, 2F),
                PartPose.m_171423_(15F, 4F, 0F, 0F, (float) Math.PI / 2F, 0F));
        root.m_171599_("right", CubeListBuilder.m_171558_().m_171514_(0, 35).m_171481_(-14F, -7F, -1F, 28F, 6F, 2F),
                PartPose.m_171423_(0F, 4F, -9F, 0F, (float) Math.PI, 0F));
        root.m_171599_("left", CubeListBuilder.m_171558_().m_171514_(0, 43).m_171481_(-14F, -7F, -1F, 28F, 6F, 2F),
                PartPose.m_171419_(0F, 4F, 9F));
        CubeListBuilder paddle = CubeListBuilder.m_171558_().m_171514_(62, 0).m_171481_(-1F, 0F, -5F, 2F, 2F, 18F);
        root.m_171599_("left_paddle", paddle, PartPose.m_171423_(3F, -5F, 9F, 0F, 0F, (float) Math.PI / 16F));
        root.m_171599_("right_paddle", paddle, PartPose.m_171423_(3F, -5F, -9F, 0F, (float) Math.PI, (float) Math.PI / 16F));
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * The empty body leaves both paddles in their rest pose, whereas the real BoatModel swings
     * each paddle from the boat's rowing time.
     */
    @Override
    public void m_6973_(Boat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public ImmutableList<ModelPart> m_6195_() {
        return parts;
    }
}
