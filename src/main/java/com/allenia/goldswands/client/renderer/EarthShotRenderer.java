/*
 * Draws the earth shot as the block state it carries, centred on the entity, and then runs the
 * base entity draw.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.EarthShotEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class EarthShotRenderer extends EntityRenderer<EarthShotEntity> {

	public EarthShotRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void m_7392_(EarthShotEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.m_85836_();
		// Block models span 0 to 1 from their corner, so shifting by -0.5 on x and z centres the
		// block on the entity. Y stays at 0, so the block's bottom sits at the entity's position.
		poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
		Minecraft.m_91087_().m_91289_().m_110912_(entity.getBlockState(), poseStack, buffer, packedLight, OverlayTexture.f_118083_);
		// Popping before the super call keeps the shift out of the base draw.
		poseStack.m_85849_();
		super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
	}

	/**
	 * Builds a new location for the stock stone block texture on each call, always with the same
	 * path.
	 */
	@Override
	public ResourceLocation m_5478_(EarthShotEntity entity) {
		return new ResourceLocation("minecraft", "textures/block/stone.png");
	}
}
