/*
 * Draws a second, fully lit copy of any Manaite tool a player holds, reusing the inherited
 * m_117184_ hand-item drawing. m_6494_ maps the two held stacks onto the left and right arms from
 * m_5737_, filters each through isGlowTool and returns early when neither qualifies. Otherwise it
 * pushes one pose entry, applies the young-model adjustment, draws right then left, and pops once.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders Manaite tools held by a player a second time at full brightness,
 * using the hand item rendering of ItemInHandLayer.
 */
public class ManaiteToolGlowLayer
        extends ItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public ManaiteToolGlowLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            ItemInHandRenderer itemInHandRenderer) {
        super(renderer, itemInHandRenderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // Example: when m_5737_ is RIGHT, the right arm gets m_21205_ and the left gets m_21206_;
        // for any other value the two stacks swap arms.
        boolean rightHanded = player.m_5737_() == HumanoidArm.RIGHT;
        ItemStack leftStack  = rightHanded ? player.m_21206_()  : player.m_21205_();
        ItemStack rightStack = rightHanded ? player.m_21205_() : player.m_21206_();

        boolean rendersLeft  = isGlowTool(leftStack);
        boolean rendersRight = isGlowTool(rightStack);
        // Returning before the push keeps the pose stack balanced, because the pop at the end is
        // reached only after the push.
        if (!rendersLeft && !rendersRight) return;

        // Young models get their held items moved and scaled down.
        poseStack.m_85836_();
        if (this.m_117386_().f_102610_) {
            poseStack.m_252880_(0f, 0.75f, 0f);
            poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        }

        if (rendersRight) {
            // 0xF000F0 is passed where the incoming packedLight would go; the display context and
            // arm given here must match the stack chosen for that side above.
            m_117184_(player, rightStack,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT,
                    poseStack, buffer, 0xF000F0);
        }
        if (rendersLeft) {
            m_117184_(player, leftStack,
                    ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT,
                    poseStack, buffer, 0xF000F0);
        }

        poseStack.m_85849_();
    }

    /**
     * Identity check against five registered tools; any other item returns false.
     */
    private static boolean isGlowTool(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == ModItems.MANAITE_SWORD.get()
            || item == ModItems.MANAITE_AXE.get()
            || item == ModItems.MANAITE_PICKAXE.get()
            || item == ModItems.MANAITE_SHOVEL.get()
            || item == ModItems.MANAITE_HOE.get();
    }
}
