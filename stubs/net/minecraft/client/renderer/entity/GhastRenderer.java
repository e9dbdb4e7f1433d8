// Stand-in for Minecraft's GhastRenderer: renders with a bare root model of the "ghast" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Ghast;

public class GhastRenderer extends MobRenderer<Ghast, BareModel<Ghast>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/ghast/ghast.png");

    public GhastRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("ghast"))), 1.5F);
    }

    @Override
    public ResourceLocation m_5478_(Ghast entity) {
        return TEXTURE;
    }
}
