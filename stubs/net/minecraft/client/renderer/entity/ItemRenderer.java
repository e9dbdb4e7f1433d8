// Stand-in for Minecraft's ItemRenderer: item drawing is a no-op; the foil buffers are the plain buffers for the render type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(Minecraft minecraft, ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /**
     * Both foil helpers ignore both flags and return the plain buffer, where the real ones add a
     * glint buffer when foil is true.
     */
    public static VertexConsumer m_115211_(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) {
        return buffers.m_6299_(type);
    }

    public static VertexConsumer m_115222_(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) {
        return buffers.m_6299_(type);
    }

    public void m_115189_(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack, VertexConsumer buffer) {
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
    }
}
