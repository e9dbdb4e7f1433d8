/*
 * Draws the Atlas Sprite with its own model and texture and a small shadow. It also raises low
 * block light to a minimum.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.AtlasSpriteModel;
import com.allenia.goldswands.entity.AtlasSprite;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Renders the Atlas Sprite with its own texture. */
public class AtlasSpriteRenderer extends MobRenderer<AtlasSprite, AtlasSpriteModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/atlas_sprite.png");

    public AtlasSpriteRenderer(EntityRendererProvider.Context ctx) {
        // The small 0.3 shadow radius matches a small mob; the model is baked from the
        // ATLAS_SPRITE layer.
        super(ctx, new AtlasSpriteModel(ctx.m_174023_(ModModelLayers.ATLAS_SPRITE)), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(AtlasSprite entity) {
        return TEXTURE;
    }

    /** Floor the block light so it never reads pitch black. */
    @Override
    protected int m_6086_(AtlasSprite entity, BlockPos pos) {
        // Floor of 9, one below the Heartbloom's. A block light of 0 becomes 9; anything from 9 up
        // is unchanged.
        return Math.max(9, super.m_6086_(entity, pos));
    }
}
