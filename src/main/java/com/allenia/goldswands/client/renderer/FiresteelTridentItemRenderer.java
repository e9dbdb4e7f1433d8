/*
 * Draws the firesteel trident as an item, using the vanilla trident model with this mod's texture.
 * The model is built on resource reload, or on first draw if no reload has happened yet, and drawn
 * in a mirrored pose.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.TridentModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FiresteelTridentItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/firesteel_trident.png");

    /**
     * This stays null until m_6213_ runs and is replaced on every reload.
     */
    private TridentModel model;

    public FiresteelTridentItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_6213_(ResourceManager manager) {
        this.model = new TridentModel(
                Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171255_));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                          MultiBufferSource buffers, int light, int overlay) {
        if (this.model == null) {
            // Passing null works because the override never reads the manager; it only bakes the
            // layer.
            m_6213_(null);
        }
        poseStack.m_85836_();
        // Mirrors the Y and Z axes before drawing. The mirror is dropped again with the pose
        // afterwards, so the caller's pose is left as it was.
        poseStack.m_85841_(1.0F, -1.0F, -1.0F);
        VertexConsumer vc = ItemRenderer.m_115222_(
                buffers, this.model.m_103119_(TEXTURE), false, stack.m_41790_());
        // All colour factors are 1.0, so the texture draws untinted at full alpha.
        this.model.m_7695_(poseStack, vc, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }
}
