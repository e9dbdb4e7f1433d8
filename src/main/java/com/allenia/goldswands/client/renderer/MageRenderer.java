/*
 * Renders the mage through the stock evoker renderer and changes only the texture, one fixed
 * location that every mage shares.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.MageEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.resources.ResourceLocation;

public class MageRenderer extends EvokerRenderer<MageEntity>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/mage.png");

	public MageRenderer(EntityRendererProvider.Context context)
	{
		super(context);
	}

	@Override
	public ResourceLocation m_5478_(MageEntity entity)
	{
		return TEXTURE;
	}
}
