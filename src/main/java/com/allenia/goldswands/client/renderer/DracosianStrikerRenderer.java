/*
 * Draws the dracosian striker as a humanoid mob with the stock SkeletonModel from
 * ModelLayers.f_171236_, its own texture, and a 0.5 shadow radius.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.DracosianStrikerEntity;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DracosianStrikerRenderer
		extends HumanoidMobRenderer<DracosianStrikerEntity, SkeletonModel<DracosianStrikerEntity>> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/dracosian_striker.png");

	public DracosianStrikerRenderer(EntityRendererProvider.Context context) {
		super(context, new SkeletonModel<>(context.m_174023_(ModelLayers.f_171236_)), 0.5F);
	}

	/**
	 * Every striker shares this one texture, with no choice made per entity.
	 */
	@Override
	public ResourceLocation m_5478_(DracosianStrikerEntity entity) {
		return TEXTURE;
	}
}
