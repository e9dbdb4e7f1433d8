/*
 * Takes over first-person hand rendering for the five Manaite tools so they draw at full light.
 * For a matching stack it resolves the arm from the event's hand and player.m_5737_(), taking the
 * opposite arm for the off hand. It then builds the transform in three steps: a swing translation,
 * arm placement, then swing rotations. After drawing the item, it cancels the event so the default
 * hand rendering does not draw it a second time. Stacks that do not match, or a missing player,
 * leave the event untouched.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ManaiteToolGlowHandEvents {

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        ItemStack stack = event.getItemStack();
        if (!isGlowTool(stack)) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        boolean isMainHand = event.getHand() == InteractionHand.MAIN_HAND;
        HumanoidArm humanoidArm = isMainHand ? player.m_5737_() : player.m_5737_().m_20828_();
        boolean isRight = humanoidArm == HumanoidArm.RIGHT;
        // sign mirrors every x offset and the mirrored rotations for the left arm.
        int sign = isRight ? 1 : -1;
        float swingProgress = event.getSwingProgress();
        float equipProgress = event.getEquipProgress();
        PoseStack poseStack = event.getPoseStack();

        poseStack.m_85836_();

        // Base swing translation
        float xOffset = -0.4f * Mth.m_14031_(Mth.m_14116_(swingProgress) * (float) Math.PI);
        float yOffset =  0.2f * Mth.m_14031_(Mth.m_14116_(swingProgress) * ((float) Math.PI * 2f));
        float zOffset = -0.2f * Mth.m_14031_(swingProgress * (float) Math.PI);
        poseStack.m_252880_(sign * xOffset, yOffset, zOffset);

        // The order matters, because each PoseStack step applies in the frame left by the previous
        // one. Moving a translation after the rotations would shift the item along rotated axes.
        applyItemArmTransform(poseStack, sign, equipProgress);

        applyItemArmAttackTransform(poseStack, sign, swingProgress);

        // Rendered at full brightness so the tool glows.
        mc.m_91290_().m_234586_().m_269530_(player, stack,
                isRight ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !isRight, poseStack, event.getMultiBufferSource(), 0xF000F0);

        poseStack.m_85849_();
        // The pose was popped before cancelling, so the stack is balanced for the default code
        // even though it does not draw this hand.
        event.setCanceled(true);
    }

    private static void applyItemArmTransform(PoseStack poseStack, int sign, float equipProgress) {
        // equipProgress lowers the item by up to 0.6. For example, 0.5 gives y = -0.52 - 0.3 =
        // -0.82.
        poseStack.m_252880_(sign * 0.56f, -0.52f + equipProgress * -0.6f, -0.72f);
    }

    /**
     * Rotates sign·(45 - 20·wave) degrees, then applies two tilts from a sqrt-based wave, where
     * only the first is mirrored and the second is scaled by 80, then rotates sign·-45 degrees
     * about the first axis. At progress 0.5 the first wave is sin(0.25π) ≈ 0.707, giving about
     * 30.9 degrees.
     */
    private static void applyItemArmAttackTransform(PoseStack poseStack, int sign, float swingProgress) {
        float yawWave = Mth.m_14031_(swingProgress * swingProgress * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(sign * (45f + yawWave * -20f)));
        float tiltWave = Mth.m_14031_(Mth.m_14116_(swingProgress) * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(sign * tiltWave * -20f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltWave * -80f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(sign * -45f));
    }

    /**
     * Matches by item identity against the five Manaite tool registrations; any other item returns
     * false.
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
