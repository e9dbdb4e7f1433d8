/*
 * Renders the stonebird with its own model from the STONEBIRD layer and one fixed texture, and
 * shifts where it is drawn downward. m_7860_ takes the offset computed by the parent renderer and
 * adds -1.5 on y, leaving x and z as the parent gave them.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.StonebirdModel;
import com.allenia.goldswands.entity.StonebirdEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class StonebirdRenderer extends MobRenderer<StonebirdEntity, StonebirdModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/stonebird.png");

    public StonebirdRenderer(EntityRendererProvider.Context context) {
        super(context, new StonebirdModel(context.m_174023_(ModModelLayers.STONEBIRD)), 0.3f);
    }

    @Override
    public ResourceLocation m_5478_(StonebirdEntity entity) {
        return TEXTURE;
    }

    @Override
    public Vec3 m_7860_(StonebirdEntity stonebird, float partialTick) {
        return super.m_7860_(stonebird, partialTick).m_82520_(0.0, -1.5, 0.0);
    }
}
