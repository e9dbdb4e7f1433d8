// Stand-in for Minecraft's AgeableListModel: head and body part lists (drawing itself is a no-op down the tree).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {
        this(RenderType::m_110458_);
    }

    protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /**
     * Draws every part at full size; the real AgeableListModel first scales and shifts head and
     * body parts for young entities.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : m_5607_()) part.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
        for (ModelPart part : m_5608_()) part.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }

    protected abstract Iterable<ModelPart> m_5607_();

    protected abstract Iterable<ModelPart> m_5608_();
}
