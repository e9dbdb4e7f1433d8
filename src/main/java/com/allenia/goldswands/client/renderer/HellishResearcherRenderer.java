/*
 * Draws the hellish researcher with the stock illager model, its own texture, and an item-in-hand
 * layer. When m_20145_ is true, the full mob render runs once per offset from getIllusionOffsets
 * instead of once. Each of those copies is nudged over time.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.HellishResearcherEntity;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class HellishResearcherRenderer extends IllagerRenderer<HellishResearcherEntity>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/hellish_researcher.png");

	public HellishResearcherRenderer(EntityRendererProvider.Context context)
	{
		super(context, new IllagerModel(context.m_174023_(ModelLayers.f_171146_)), 0.5F);
		// This layer draws held items, using the item renderer that the context supplies.
		this.m_115326_(new ItemInHandLayer(this, context.m_234598_()));
	}

	@Override
	public ResourceLocation m_5478_(HellishResearcherEntity entity)
	{
		return TEXTURE;
	}

	@Override
	public void m_7392_(HellishResearcherEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		if (entity.m_20145_())
		{
			Vec3[] particles = entity.getIllusionOffsets(partialTicks);
			// One wobble value drives all the copies, and the index i shifts each copy's phase.
			// With wobble 4, copy 2 uses arguments 4, 5 and 4.8 on x, y and z.
			float wobble = m_6930_(entity, partialTicks);
			for (int i = 0; i < particles.length; i++)
			{
				// Each copy gets its own push and pop, so offsets never build up from one copy to
				// the next.
				poseStack.m_85836_();
				poseStack.m_85837_(particles[i].f_82479_ + Mth.m_14089_(i + wobble * 0.5f) * 0.025, particles[i].f_82480_
						+ Mth.m_14089_(i + wobble * 0.75f) * 0.0125, particles[i].f_82481_ + Mth.m_14089_(i + wobble * 0.7f) * 0.025);
				super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
				poseStack.m_85849_();
			}
			// Returning here skips the single normal draw below.
			return;
		}

		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * Returns true for every researcher, whatever its state.
	 */
	@Override
	protected boolean m_5933_(HellishResearcherEntity entity)
	{
		return true;
	}
}
