/*
 * Draws the dracosis with its own model from the DRACOSIS layer and one texture, shifted down from
 * where the base renderer would place it.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.DracosisModel;
import com.allenia.goldswands.entity.DracosisEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class DracosisRenderer extends MobRenderer<DracosisEntity, DracosisModel> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/dracosis.png");
	private static final Vec3 RENDER_OFFSET = new Vec3(0.0D, -1.5D, 0.0D);

	public DracosisRenderer(EntityRendererProvider.Context context) {
		super(context, new DracosisModel(context.m_174023_(ModModelLayers.DRACOSIS)), 1.0F);
	}

	@Override
	public ResourceLocation m_5478_(DracosisEntity entity) {
		return TEXTURE;
	}

	/**
	 * Adds RENDER_OFFSET to the base offset instead of replacing it. A base offset of (0, 0, 0)
	 * becomes (0, -1.5, 0), so the model draws one and a half blocks below the entity's position.
	 */
	@Override
	public Vec3 m_7860_(DracosisEntity entity, float partialTicks) {
		return super.m_7860_(entity, partialTicks).m_82549_(RENDER_OFFSET);
	}
}
