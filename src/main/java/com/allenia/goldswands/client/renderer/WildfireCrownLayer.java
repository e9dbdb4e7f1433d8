/*
 * Draws the Wildfire Crown on a player's head while it is worn in the head slot: a ring of small
 * flame spikes baked from its own layer (ModModelLayers.WILDFIRE_CROWN), following the head's
 * pose, at full brightness.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.items.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class WildfireCrownLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Every spike samples this texture.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/models/armor/wildfire_crown.png");
    /**
     * The spikes are spaced 2π/8 = π/4, which is 45°, apart.
     */
    private static final int SPIKES = 8;

    private final ModelPart crown;

    /**
     * The root must be baked from createBodyLayer, because the constructor looks up "crown".
     */
    public WildfireCrownLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
                              ModelPart root) {
        super(renderer);
        this.crown = root.m_171324_("crown");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // An empty part with a zero pose holds the spikes, so copying the head's pose onto it
        // moves all eight at once.
        PartDefinition crown = parts.m_171599_("crown", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < SPIKES; i++) {
            // Each spike pivots at y −8, and its cube sits at z −5 to −4, five units out. The yaw
            // rotates each spike into its place on the ring; for example, spike 2 gets π/2.
            crown.m_171599_("spike" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-1f, -4f, -5f, 2f, 4f, 1f),
                    PartPose.m_171423_(0f, -8f, 0f, 0f, i * (float) Math.PI * 2f / SPIKES, 0f));
        }
        // The texture is 16×16, and every spike uses the UV at 0,0.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // The check compares the head-slot item by identity, so an empty slot or any other helmet
        // draws nothing.
        if (player.m_6844_(EquipmentSlot.HEAD).m_41720_() != ModItems.WILDFIRE_CROWN.get()) return;
        // Copies the player model head's pose every frame, so the crown follows turns and nods.
        this.crown.m_104315_(this.m_117386_().f_102808_);
        // 0xF000F0 puts 0xF0 in both the block-light and sky-light halves of the packed light,
        // giving full brightness whatever the actual light is.
        this.crown.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)), 0xF000F0,
                OverlayTexture.f_118083_);
    }
}
