// Stand-in for Minecraft's SilverfishRenderer: renders with a bare root model of the "silverfish" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Silverfish;

public class SilverfishRenderer extends MobRenderer<Silverfish, BareModel<Silverfish>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/silverfish.png");

    public SilverfishRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("silverfish"))), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(Silverfish entity) {
        return TEXTURE;
    }
}
