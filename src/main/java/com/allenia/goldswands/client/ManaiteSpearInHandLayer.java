/*
 * Replaces held-item drawing for one arm while the entity is using a SpearItem stack, posing the
 * spear in a charging grip. Every other stack goes through the inherited ItemInHandLayer path
 * unchanged. The item-in-hand renderer is kept in its own field because the charging path calls it
 * directly. The whole custom pose sits inside a push/pop pair, so the parent's transforms for
 * later layers are untouched.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.items.SpearItem;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ManaiteSpearInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel>
        extends ItemInHandLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ManaiteSpearInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent, itemInHandRenderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
                              HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // All four checks must pass. The last one compares by identity, so the special pose
        // applies only to the very stack being used, and a spear held in the other hand keeps the
        // normal pose.
        boolean charging = !stack.m_41619_()
                && stack.m_41720_() instanceof SpearItem
                && entity.m_6117_()
                && entity.m_21211_() == stack;
        if (!charging) {
            super.m_117184_(entity, stack, displayContext, arm, poseStack, buffer, packedLight);
            return;
        }
        // Charging pose for a spear in use.
        poseStack.m_85836_();
        ((ArmedModel) this.m_117386_()).m_6002_(arm, poseStack);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        boolean isLeft = arm == HumanoidArm.LEFT;
        // Only the sideways offset depends on the arm: -1/16 for the left arm and +1/16 for the
        // right. The up and forward offsets are the same for both.
        poseStack.m_252880_((isLeft ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        // isLeft is passed through so the renderer knows which side is drawing.
        itemInHandRenderer.m_269530_(entity, stack, displayContext, isLeft, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
