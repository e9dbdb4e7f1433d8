package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.ThrownManaShieldEntity;
import com.allenia.goldswands.items.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws a thrown Mana-Ingrained Shield as its item, flat along its flight and spinning like a disc. */
public class ThrownManaShieldRenderer extends EntityRenderer<ThrownManaShieldEntity> {

    public ThrownManaShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ThrownManaShieldEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()) - 45.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * 30.0F));
        Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(ModItems.MANA_INGRAINED_SHIELD.get()), ItemDisplayContext.FIXED,
                packedLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ThrownManaShieldEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
