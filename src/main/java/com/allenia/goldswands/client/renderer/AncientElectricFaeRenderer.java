/*
 * Draws the ancient electric fae with its own model, built from the ANCIENT_ELECTRIC_FAE layer,
 * and one texture that every instance shares.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.AncientElectricFaeModel;
import com.allenia.goldswands.entity.AncientElectricFaeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AncientElectricFaeRenderer extends MobRenderer<AncientElectricFaeEntity, AncientElectricFaeModel>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/ancient_electric_fae.png");
	private static final float SCALE = 1.0f;

	public AncientElectricFaeRenderer(EntityRendererProvider.Context context)
	{
		// The last argument, 0.5, is the shadow radius handed to MobRenderer.
		super(context, new AncientElectricFaeModel(context.m_174023_(ModModelLayers.ANCIENT_ELECTRIC_FAE)), 0.5f);
	}

	@Override
	public ResourceLocation m_5478_(AncientElectricFaeEntity entity)
	{
		return TEXTURE;
	}

	/**
	 * Overrides the scale hook without calling super and scales all three axes by SCALE. At 1.0
	 * this leaves the model at its built size, so SCALE is the one value to change to resize it.
	 */
	@Override
	protected void m_7546_(AncientElectricFaeEntity entity, PoseStack poseStack, float partialTickTime)
	{
		poseStack.m_85841_(SCALE, SCALE, SCALE);
	}
}
