// Stand-in for Minecraft's GuardianRenderer: renders with a bare root model (no parts are modelled); the attack beam is not drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Guardian;

public class GuardianRenderer extends MobRenderer<Guardian, BareModel<Guardian>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/guardian.png");

    public GuardianRenderer(EntityRendererProvider.Context context) {
        this(context, 0.5F, "guardian");
    }

    protected GuardianRenderer(EntityRendererProvider.Context context, float shadowRadius, String layer) {
        super(context, new BareModel<>(context.m_174023_(ModelLayers.vanilla(layer))), shadowRadius);
    }

    @Override
    public ResourceLocation m_5478_(Guardian entity) {
        return TEXTURE;
    }
}
