/*
 * Draws the thrown firesteel trident with vanilla trident rendering, changing only the texture it
 * uses.
 */
package com.allenia.goldswands.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownTridentRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.ThrownTrident;

public class FiresteelTridentRenderer extends ThrownTridentRenderer {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/firesteel_trident.png");

    public FiresteelTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Every thrown trident drawn by this renderer gets the same texture, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(ThrownTrident trident) {
        return TEXTURE;
    }
}
