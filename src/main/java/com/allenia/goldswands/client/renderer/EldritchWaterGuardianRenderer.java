/*
 * Reuses the stock elder guardian renderer for the eldritch water guardian, with its own texture
 * and a larger size.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ElderGuardianRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;

public class EldritchWaterGuardianRenderer extends ElderGuardianRenderer
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/eldritch_water_guardian.png");
	private static final float SCALE_MULTIPLIER = 1.3f;

	public EldritchWaterGuardianRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}

	@Override
	public ResourceLocation m_5478_(Guardian entity)
	{
		return TEXTURE;
	}

	/**
	 * Does not call super. The scale is ElderGuardian.f_32457_ times 1.3, so the mob draws 30
	 * percent larger than that constant alone would give.
	 */
	@Override
	protected void m_7546_(Guardian entity, PoseStack poseStack, float partialTickTime)
	{
		float scale = ElderGuardian.f_32457_ * SCALE_MULTIPLIER;
		poseStack.m_85841_(scale, scale, scale);
	}
}
