/*
 * Picks a butterfly texture for each entity from a table that is built once from ButterflyVariants
 * and indexed by the entity's variant number.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.ButterflyModel;
import com.allenia.goldswands.entity.ButterflyEntity;
import com.allenia.goldswands.entity.ButterflyVariants;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ButterflyRenderer extends MobRenderer<ButterflyEntity, ButterflyModel>
{
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[ButterflyVariants.count()];
    static
    {
        // Builds one path per variant as textures/entity/butterfly/<key>.png. KEYS must hold at
        // least count() entries, or class loading fails with an index error.
        for (int i = 0; i < TEXTURES.length; i++)
            TEXTURES[i] = new ResourceLocation("goldswands", "textures/entity/butterfly/" + ButterflyVariants.KEYS[i] + ".png");
    }

    public ButterflyRenderer(EntityRendererProvider.Context context)
    {
        super(context, new ButterflyModel(context.m_174023_(ModModelLayers.BUTTERFLY)), 0.15f);
    }

    @Override
    public ResourceLocation m_5478_(ButterflyEntity entity)
    {
        // floorMod keeps out-of-range variants inside the table: with 4 textures, variant 5 gives
        // index 1 and variant -1 gives index 3.
        int idx = Math.floorMod(entity.getVariant(), TEXTURES.length);
        return TEXTURES[idx];
    }
}
