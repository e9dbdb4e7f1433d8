// Stand-in for Minecraft's IronGolemRenderer: renders with the iron golem model; cracks and flower layers are not drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

public class IronGolemRenderer extends MobRenderer<IronGolem, IronGolemModel<IronGolem>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/iron_golem/iron_golem.png");

    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new IronGolemModel<>(context.m_174023_(ModelLayers.f_171192_)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(IronGolem entity) {
        return TEXTURE;
    }
}
