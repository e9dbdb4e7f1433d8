// Stand-in for Minecraft's RenderLayer: an extra layer of a living renderer; the copy/colour helpers pose the layer model like the parent and hand it the buffers (no drawing).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    protected static <T extends LivingEntity> void m_117359_(EntityModel<T> parentModel, EntityModel<T> model, ResourceLocation texture,
            PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, float partialTick, float r, float g, float b) {
        if (entity.m_20145_()) return;
        model.f_102608_ = parentModel.f_102608_;
        model.f_102609_ = parentModel.f_102609_;
        model.f_102610_ = parentModel.f_102610_;
        model.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        m_117376_(model, texture, poseStack, buffers, light, entity, r, g, b);
    }

    protected static <T extends LivingEntity> void m_117376_(EntityModel<T> model, ResourceLocation texture, PoseStack poseStack,
            MultiBufferSource buffers, int light, T entity, float r, float g, float b) {
        RenderType type = RenderType.m_110452_(texture);
        model.m_7695_(poseStack, buffers.m_6299_(type), light, LivingEntityRenderer.m_115338_(entity, 0F), r, g, b, 1F);
    }

    public M m_117386_() {
        return renderer.m_7200_();
    }

    public abstract void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
                                 float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
