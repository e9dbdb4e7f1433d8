/*
 * Renders the Wildfire Shield item with geometry baked from the stock shield model layer and a
 * texture of its own. One shared instance is created when the class initializes. Each render call
 * applies the mirror and then draws two parts of that model through one vertex consumer bound to
 * the shield texture.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the Wildfire Shield item with the vanilla shield model, so it keeps the
 * shield's layout, but with its own texture
 * (assets/goldswands/textures/entity/wildfire_shield.png).
 */
public class WildfireShieldRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Creating this runs the private constructor during class initialization, which calls
     * Minecraft.m_91087_() three times. Every caller then shares this one renderer and its model.
     */
    public static final WildfireShieldRenderer INSTANCE = new WildfireShieldRenderer();

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/wildfire_shield.png");

    private final ShieldModel shieldModel;

    private WildfireShieldRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        // Baked once from the ModelLayers.f_171179_ layer and reused for every draw of every
        // stack.
        shieldModel = new ShieldModel(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171179_));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        // The shield model is authored upside-down; mirror it to stand right.
        poseStack.m_85841_(1.0F, -1.0F, -1.0F);

        // Both parts below draw into this single consumer, so they share TEXTURE, the true flag
        // and the stack's m_41790_() value.
        VertexConsumer vertexConsumer = ItemRenderer.m_115222_(
                buffer, shieldModel.m_103119_(TEXTURE), true, stack.m_41790_());

        shieldModel.m_103711_().m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        shieldModel.m_103701_().m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);

        poseStack.m_85849_();
    }
}
