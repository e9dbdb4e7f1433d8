/*
 * Replaces the vanilla off-hand first-person render with an orange-tinted, fully lit copy of the
 * same item, but only while EcholocationClientEvents reports active. The handler builds the item's
 * pose from the swing bob, the arm placement and the attack rotations, in that order. It then
 * draws with a shader colour that it resets afterwards. Finally it cancels the event so the item
 * is not drawn a second time untinted.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EcholocationOffhandGlowEvents {

    private static final float GLOW_R = 1.00f;
    private static final float GLOW_G = 0.60f;
    private static final float GLOW_B = 0.05f;

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Main-hand renders are never touched; only the off-hand is tinted.
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        if (!EcholocationClientEvents.isActive()) return;

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        // The off-hand sits on the side opposite the player's main arm. For a left-handed player
        // this gives RIGHT, so isRight is true.
        HumanoidArm arm = player.m_5737_().m_20828_();
        boolean isRight = (arm == HumanoidArm.RIGHT);
        // sign mirrors every x offset and every y/z rotation below, so one set of numbers serves
        // both sides.
        int sign = isRight ? 1 : -1;

        float swingProgress = event.getSwingProgress();
        float equipProgress = event.getEquipProgress();

        PoseStack poseStack = event.getPoseStack();
        // Every transform below is pushed onto this level and popped at the end, so nothing leaks
        // into later hand renders.
        poseStack.m_85836_();

        // Swing bob example: at swingProgress 0.25, sqrt gives 0.5, so f = -0.4 and f1 =
        // 0.2*sin(π) = 0, while f2 = -0.2*sin(0.25π) ≈ -0.141. At swingProgress 0 all three are 0.
        float f = -0.4f * Mth.m_14031_(Mth.m_14116_(swingProgress) * (float) Math.PI);
        float f1 = 0.2f * Mth.m_14031_(Mth.m_14116_(swingProgress) * ((float) Math.PI * 2f));
        float f2 = -0.2f * Mth.m_14031_(swingProgress * (float) Math.PI);
        poseStack.m_252880_((float) sign * f, f1, f2);

        applyItemArmTransform(poseStack, sign, equipProgress);
        applyItemArmAttackTransform(poseStack, sign, swingProgress);

        // The colour is global render state, so it must be set before the draw call and cleared
        // afterwards.
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource pending) pending.m_109911_();
        RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, 1.0f);

        mc.m_91290_().m_234586_().m_269530_(
                player, stack,
                isRight ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !isRight,
                poseStack,
                event.getMultiBufferSource(),
                0xF000F0
        );
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource drawn) drawn.m_109911_();

        // Without this reset, every later draw in the frame would stay orange.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
        // Cancelling stops the default off-hand draw, which would otherwise render the item again
        // on top.
        event.setCanceled(true);
    }

    /**
     * Places the item at the hand. With equipProgress 0 it moves by (sign*0.56, -0.52, -0.72), and
     * with equipProgress 1 the y offset drops to -1.12.
     */
    private static void applyItemArmTransform(PoseStack poseStack, int sign, float equipProgress) {
        poseStack.m_252880_((float) sign * 0.56f,
                -0.52f + equipProgress * -0.6f,
                -0.72f);
    }

    /**
     * At swingProgress 0, f and f1 are 0, so the Y turn of sign*45 and the later sign*-45 cancel
     * and the item is not rotated. During a swing, the first Y turn eases back by up to 20 degrees
     * and the Z and X tilts reach -20 and -80 degrees.
     */
    private static void applyItemArmAttackTransform(PoseStack poseStack, int sign, float swingProgress) {
        float f = Mth.m_14031_(swingProgress * swingProgress * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                (float) sign * (45.0f + f * -20.0f)));
        float f1 = Mth.m_14031_(Mth.m_14116_(swingProgress) * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(
                (float) sign * f1 * -20.0f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(f1 * -80.0f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                (float) sign * -45.0f));
    }
}
