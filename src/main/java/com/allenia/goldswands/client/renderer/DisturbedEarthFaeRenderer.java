/*
 * Draws the disturbed earth fae with the stock IronGolemModel from ModelLayers.f_171192_ and its
 * own texture, enlarged evenly on all axes.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.DisturbedEarthFae;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DisturbedEarthFaeRenderer extends MobRenderer<DisturbedEarthFae, IronGolemModel<DisturbedEarthFae>>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/disturbed_earth_fae.png");
	private static final float SCALE = 1.3f;

	public DisturbedEarthFaeRenderer(EntityRendererProvider.Context context)
	{
		// 0.90999997F is the shadow radius passed to MobRenderer.
		super(context, new IronGolemModel<>(context.m_174023_(ModelLayers.f_171192_)), 0.90999997F);
	}

	@Override
	public ResourceLocation m_5478_(DisturbedEarthFae entity)
	{
		return TEXTURE;
	}

	/**
	 * Replaces the scale hook without calling super and multiplies all three axes by 1.3, so the
	 * model draws 30 percent larger in each direction.
	 */
	@Override
	protected void m_7546_(DisturbedEarthFae entity, PoseStack poseStack, float partialTickTime)
	{
		poseStack.m_85841_(SCALE, SCALE, SCALE);
	}
}
