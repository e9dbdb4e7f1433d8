/*
 * Renders a VoidKrillEntity with its own model scaled 1.6 times and a 0.3 shadow radius, then
 * draws a second GLOW texture over it through an eyes layer.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.VoidKrillModel;
import com.allenia.goldswands.entity.VoidKrillEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class VoidKrillRenderer extends MobRenderer<VoidKrillEntity, VoidKrillModel> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/void_krill.png");
    private static final RenderType GLOW =
            RenderType.m_110488_(new ResourceLocation("goldswands", "textures/entity/void_krill_glow.png"));

    public VoidKrillRenderer(EntityRendererProvider.Context context) {
        super(context, new VoidKrillModel(context.m_174023_(ModModelLayers.VOID_KRILL)), 0.3F);
        // The eyes layer redraws the model with the glow texture after the base pass, so those
        // parts stay lit regardless of light level.
        this.m_115326_(new EyesLayer<VoidKrillEntity, VoidKrillModel>(this) {
            @Override
            public RenderType m_5708_() {
                return GLOW;
            }
        });
    }

    @Override
    protected void m_7546_(VoidKrillEntity entity, PoseStack poseStack, float partialTick) {
        // The scale is applied during the model's pose setup, so it sizes both the body and the
        // glow layer alike.
        poseStack.m_85841_(1.6F, 1.6F, 1.6F);
    }

    @Override
    public ResourceLocation m_5478_(VoidKrillEntity entity) {
        return TEXTURE;
    }
}
