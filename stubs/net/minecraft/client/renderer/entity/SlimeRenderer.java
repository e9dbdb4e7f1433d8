// Stand-in for Minecraft's SlimeRenderer: renders with a bare root model of the "slime" layer (no parts are modelled); drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;

public class SlimeRenderer extends MobRenderer<Slime, BareModel<Slime>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/slime/slime.png");

    public SlimeRenderer(EntityRendererProvider.Context context) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla("slime"))), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(Slime entity) {
        return TEXTURE;
    }
}
