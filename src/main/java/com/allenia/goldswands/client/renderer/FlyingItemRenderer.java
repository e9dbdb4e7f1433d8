/*
 * Draws a projectile as an item: a fresh ItemStack of the supplied item goes to the item renderer
 * in the FIXED display context, inside a pushed pose turned to the entity's interpolated yaw and
 * pitch. Subclasses choose the item and spin rate through the protected constructor, and the
 * parent render runs only after the pose is popped.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a thrown entity as an item, turned to its flight direction and, when spinPerTick is not
 * zero, spun about the Y axis by that many degrees a tick.
 */
public class FlyingItemRenderer<T extends Entity> extends EntityRenderer<T> {

    /**
     * The supplier is read on every frame in m_7392_, not in the constructor.
     */
    private final Supplier<? extends Item> item;
    private final float spinPerTick;

    protected FlyingItemRenderer(EntityRendererProvider.Context context, Supplier<? extends Item> item, float spinPerTick) {
        super(context);
        this.item = item;
        this.spinPerTick = spinPerTick;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Blends last tick's yaw with the current yaw by partialTicks so the turn is smooth
        // between ticks; for example, partialTicks 0.5, previous 10° and current 20° give 15°,
        // then 15 − 90 = −75°. The pitch on the next line is blended the same way, with a −45°
        // offset.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()) - 45.0F));
        // The spin angle grows with tick count plus partial tick, so at tick 12.5 with 30° a tick
        // it is 375°; a zero rate skips this rotation entirely.
        if (spinPerTick != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * spinPerTick));
        Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(item.get()), ItemDisplayContext.FIXED,
                packedLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        // Popped before calling the parent so its drawing is not affected by these rotations.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // Returns the block atlas only to satisfy the abstract method, because the item renderer
        // chooses its own textures.
        return TextureAtlas.f_118259_;
    }
}
