// Stand-in for Minecraft's EnderDragonRenderer: the dragon model's named parts (head/jaw, neck, body, wings, legs) posed and walked through on a real PoseStack; vertices go nowhere (no drawing), no flight animation is computed.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon> {
    private static final ResourceLocation DRAGON_LOCATION = new ResourceLocation("textures/entity/enderdragon/dragon.png");
    private final DragonModel model;

    public EnderDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
        this.model = new DragonModel(context.m_174023_(ModelLayers.vanilla("ender_dragon")));
    }

    @Override
    public void m_7392_(EnderDragon dragon, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Skips Minecraft's yaw and tilt from the dragon's flight history, its hurt tint, death
        // effect and crystal beam; only the flipped model is walked through here.
        poseStack.m_85836_();
        model.m_6839_(dragon, 0F, 0F, partialTick);
        poseStack.m_85841_(-1F, -1F, 1F);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(DRAGON_LOCATION));
        model.m_7695_(poseStack, consumer, light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        poseStack.m_85849_();
        super.m_7392_(dragon, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(EnderDragon dragon) {
        return DRAGON_LOCATION;
    }

    /**
     * Builds fewer cubes than Minecraft's layer: no head scales or nostrils, no body scales and no
     * wing membranes.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(176, 44).m_171481_(-6F, -1F, -24F, 12F, 5F, 16F)
                .m_171514_(112, 30).m_171481_(-8F, -8F, -10F, 16F, 16F, 16F), PartPose.f_171404_);
        head.m_171599_("jaw", CubeListBuilder.m_171558_().m_171514_(176, 65).m_171481_(-6F, 0F, -16F, 12F, 4F, 16F), PartPose.m_171419_(0F, 4F, -8F));
        root.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(192, 104).m_171481_(-5F, -5F, -5F, 10F, 10F, 10F), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-12F, 0F, -16F, 24F, 24F, 64F), PartPose.m_171419_(0F, 4F, 8F));
        for (String side : new String[]{"left", "right"}) {
            float s = side.equals("left") ? 1F : -1F;
            PartDefinition wing = root.m_171599_(side + "_wing", CubeListBuilder.m_171558_().m_171514_(112, 88).m_171481_(0F, -4F, -4F, 56F, 8F, 8F),
                    PartPose.m_171419_(12F * s, 5F, 2F));
            wing.m_171599_(side + "_wing_tip", CubeListBuilder.m_171558_().m_171514_(112, 136).m_171481_(0F, -2F, -2F, 56F, 4F, 4F),
                    PartPose.m_171419_(56F * s, 0F, 0F));
            PartDefinition front = root.m_171599_(side + "_front_leg", CubeListBuilder.m_171558_().m_171514_(112, 104).m_171481_(-4F, -4F, -4F, 8F, 24F, 8F),
                    PartPose.m_171419_(12F * s, 20F, 2F));
            PartDefinition frontTip = front.m_171599_(side + "_front_leg_tip", CubeListBuilder.m_171558_().m_171514_(226, 138).m_171481_(-3F, -1F, -3F, 6F, 24F, 6F),
                    PartPose.m_171419_(0F, 20F, -1F));
            frontTip.m_171599_(side + "_front_foot", CubeListBuilder.m_171558_().m_171514_(144, 104).m_171481_(-4F, 0F, -12F, 8F, 4F, 16F),
                    PartPose.m_171419_(0F, 23F, 0F));
            PartDefinition hind = root.m_171599_(side + "_hind_leg", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-8F, -4F, -8F, 16F, 32F, 16F),
                    PartPose.m_171419_(16F * s, 16F, 42F));
            PartDefinition hindTip = hind.m_171599_(side + "_hind_leg_tip", CubeListBuilder.m_171558_().m_171514_(196, 0).m_171481_(-6F, -2F, 0F, 12F, 32F, 12F),
                    PartPose.m_171419_(0F, 32F, -4F));
            hindTip.m_171599_(side + "_hind_foot", CubeListBuilder.m_171558_().m_171514_(112, 0).m_171481_(-9F, 0F, -20F, 18F, 6F, 24F),
                    PartPose.m_171419_(0F, 31F, 4F));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    static class DragonModel extends EntityModel<EnderDragon> {
        private final ModelPart f_114235_;
        private final ModelPart f_114236_;
        private final ModelPart f_114237_;
        private final ModelPart f_114238_;
        private final ModelPart f_114239_;
        private final ModelPart f_114240_;
        private final ModelPart f_114241_;
        private final ModelPart f_114242_;
        private final ModelPart f_114243_;
        private final ModelPart f_114244_;
        private final ModelPart f_114245_;
        private final ModelPart f_114246_;
        private final ModelPart f_114247_;
        private final ModelPart f_114248_;
        private final ModelPart f_114249_;
        private final ModelPart f_114250_;
        private final ModelPart f_114251_;
        private final ModelPart f_114252_;
        private final ModelPart f_114253_;
        private final ModelPart f_114254_;
        private EnderDragon f_114233_;
        private float f_114234_;

        DragonModel(ModelPart root) {
            this.f_114235_ = root.m_171324_("head");
            this.f_114237_ = f_114235_.m_171324_("jaw");
            this.f_114236_ = root.m_171324_("neck");
            this.f_114238_ = root.m_171324_("body");
            this.f_114239_ = root.m_171324_("left_wing");
            this.f_114240_ = f_114239_.m_171324_("left_wing_tip");
            this.f_114241_ = root.m_171324_("left_front_leg");
            this.f_114242_ = f_114241_.m_171324_("left_front_leg_tip");
            this.f_114243_ = f_114242_.m_171324_("left_front_foot");
            this.f_114244_ = root.m_171324_("left_hind_leg");
            this.f_114245_ = f_114244_.m_171324_("left_hind_leg_tip");
            this.f_114246_ = f_114245_.m_171324_("left_hind_foot");
            this.f_114247_ = root.m_171324_("right_wing");
            this.f_114248_ = f_114247_.m_171324_("right_wing_tip");
            this.f_114249_ = root.m_171324_("right_front_leg");
            this.f_114250_ = f_114249_.m_171324_("right_front_leg_tip");
            this.f_114251_ = f_114250_.m_171324_("right_front_foot");
            this.f_114252_ = root.m_171324_("right_hind_leg");
            this.f_114253_ = f_114252_.m_171324_("right_hind_leg_tip");
            this.f_114254_ = f_114253_.m_171324_("right_hind_foot");
        }

        @Override
        public void m_6839_(EnderDragon dragon, float limbSwing, float limbSwingAmount, float partialTick) {
            this.f_114233_ = dragon;
            this.f_114234_ = partialTick;
        }

        @Override
        public void m_6973_(EnderDragon dragon, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        }

        /**
         * Walks each top-level part once at its rest pose, unlike Minecraft, which flaps the
         * wings, opens the jaw and redraws the neck and tail in segments from the stored dragon
         * and tick.
         */
        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
            f_114236_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114235_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114238_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114239_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114247_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114241_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114244_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114249_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
            f_114252_.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
        }
    }
}
