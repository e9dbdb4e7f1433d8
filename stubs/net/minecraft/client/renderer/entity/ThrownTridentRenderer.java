// Stand-in for Minecraft's ThrownTridentRenderer: keeps the trident model; drawing is a no-op.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.TridentModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.ThrownTrident;

public class ThrownTridentRenderer extends EntityRenderer<ThrownTrident> {
    public static final ResourceLocation f_116098_ = new ResourceLocation("textures/entity/trident.png");
    /**
     * Built but never drawn here; the real renderer draws it with enchantment glint.
     */
    private final TridentModel model;

    public ThrownTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new TridentModel(context.m_174023_(ModelLayers.f_171255_));
    }

    @Override
    public ResourceLocation m_5478_(ThrownTrident entity) {
        return f_116098_;
    }
}
