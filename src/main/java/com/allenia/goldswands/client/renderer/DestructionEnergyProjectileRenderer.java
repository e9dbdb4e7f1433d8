/*
 * Gives the destruction energy projectile a renderer that draws nothing of its own, because the
 * draw override has an empty body and never calls super.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.DestructionEnergyProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DestructionEnergyProjectileRenderer extends EntityRenderer<DestructionEnergyProjectile>
{
	private static final ResourceLocation UNUSED_TEXTURE = new ResourceLocation("textures/misc/white.png");

	public DestructionEnergyProjectileRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}

	@Override
	public void m_7392_(DestructionEnergyProjectile entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
	}

	/**
	 * Returns the same white texture location, in the default namespace, for every entity.
	 */
	@Override
	public ResourceLocation m_5478_(DestructionEnergyProjectile entity)
	{
		return UNUSED_TEXTURE;
	}
}
