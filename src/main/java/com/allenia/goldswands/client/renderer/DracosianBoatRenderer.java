/*
 * Renders the dracosian boat with the stock boat geometry but its own texture, whatever the boat's
 * type.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class DracosianBoatRenderer extends BoatRenderer
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/boat/dracosian.png");
	private final BoatModel model;

	public DracosianBoatRenderer(EntityRendererProvider.Context context)
	{
		super(context, false);
		// The model is baked once here from the oak boat layer and reused for every boat this
		// renderer draws.
		this.model = new BoatModel(context.m_174023_(ModelLayers.m_171289_(Boat.Type.OAK)));
	}

	/**
	 * Returns the same texture and model pair on every call, so Boat.Type has no effect on how the
	 * boat looks.
	 */
	@Override
	public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat)
	{
		return Pair.of(TEXTURE, this.model);
	}
}
