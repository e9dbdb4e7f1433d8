// Stand-in for Minecraft's FrogRenderer: renders with a bare root model of the "frog" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.frog.Frog;

public class FrogRenderer extends MobRenderer<Frog, BareModel<Frog>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/frog/temperate_frog.png");

    public FrogRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("frog"))), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(Frog entity) {
        return TEXTURE;
    }
}
