// Stand-in for Minecraft's ShulkerRenderer: renders with a bare root model of the "shulker" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Shulker;

public class ShulkerRenderer extends MobRenderer<Shulker, BareModel<Shulker>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/shulker/shulker.png");

    public ShulkerRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("shulker"))), 0.0F);
    }

    @Override
    public ResourceLocation m_5478_(Shulker entity) {
        return TEXTURE;
    }
}
