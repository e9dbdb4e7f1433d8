/*
 * Draws the dracosian boar with its own model from the DRACOSIAN_BOAR layer and one shared
 * texture. It has a 0.75 shadow radius and a uniform 1.5 scale.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.DracosianBoarModel;
import com.allenia.goldswands.entity.DracosianBoarEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DracosianBoarRenderer extends MobRenderer<DracosianBoarEntity, DracosianBoarModel>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/dracosian_boar.png");
	private static final float RENDER_SCALE = 1.5F;

	public DracosianBoarRenderer(EntityRendererProvider.Context context)
	{
		super(context, new DracosianBoarModel(context.m_174023_(ModModelLayers.DRACOSIAN_BOAR)), 0.75F);
	}

	@Override
	protected void m_7546_(DracosianBoarEntity entity, PoseStack poseStack, float partialTick)
	{
		// Here the base scale hook runs first, so RENDER_SCALE multiplies onto whatever that hook
		// applied. Removing this call would change the final size if the base hook scales.
		super.m_7546_(entity, poseStack, partialTick);
		poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
	}

	@Override
	public ResourceLocation m_5478_(DracosianBoarEntity entity)
	{
		return TEXTURE;
	}
}
