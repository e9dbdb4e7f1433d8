/*
 * Renders the Mana-Ingrained Shield item through one shared instance built on the vanilla shield
 * model layer, drawing both model parts with this mod's texture. In either first-person hand the
 * item is skipped while ManaIngrainedShieldItem.isCharging reports true for the stack.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.items.ManaIngrainedShieldItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item renderer for the Mana-Ingrained Shield: draws the vanilla shield model
 * with the mod's texture, and hides it in first person while it is charging.
 */
public class ManaIngrainedShieldRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created when this class first loads; the field initializer and constructor both call
     * Minecraft.m_91087_() at that moment.
     */
    public static final ManaIngrainedShieldRenderer INSTANCE = new ManaIngrainedShieldRenderer();

    private static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/mana_shield_base.png");

    private final ShieldModel shieldModel = new ShieldModel(
            Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171179_));

    private ManaIngrainedShieldRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
              Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Hidden in first person while the shield is charging.
        boolean firstPerson = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        // Every other display context draws the shield, even while it is charging.
        if (firstPerson && ManaIngrainedShieldItem.isCharging(stack)) return;
        poseStack.m_85836_();
        // Flips the Y and Z axes before drawing. The push and pop keep the flip from reaching
        // anything drawn after the shield.
        poseStack.m_85841_(1F, -1F, -1F);
        VertexConsumer vertexConsumer = ItemRenderer.m_115222_(buffer, shieldModel.m_103119_(TEXTURE), true, stack.m_41790_());
        // Both parts share one vertex consumer and are drawn with colour and alpha all 1, leaving
        // the texture untinted.
        shieldModel.m_103711_().m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1, 1, 1, 1);
        shieldModel.m_103701_().m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1, 1, 1, 1);
        poseStack.m_85849_();
    }
}
