// Stand-in for Minecraft's BlazeRenderer: renders with a bare root model of the "blaze" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Blaze;

public class BlazeRenderer extends MobRenderer<Blaze, BareModel<Blaze>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/blaze.png");

    public BlazeRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("blaze"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Blaze entity) {
        return TEXTURE;
    }
}
