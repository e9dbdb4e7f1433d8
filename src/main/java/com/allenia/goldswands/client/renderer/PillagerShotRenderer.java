/*
 * Draws a pillager shot with the stock arrow renderer and returns the same arrow texture for every
 * entity.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.PillagerShotEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PillagerShotRenderer extends ArrowRenderer<PillagerShotEntity> {
    /**
     * No namespace is given, so this path resolves in the minecraft namespace rather than
     * goldswands.
     */
    private static final ResourceLocation ARROW_TEXTURE =
            new ResourceLocation("textures/entity/projectiles/arrow.png");

    public PillagerShotRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PillagerShotEntity entity) {
        return ARROW_TEXTURE;
    }
}
