// Stand-in for Minecraft's ItemInHandRenderer: drawing a held item is a no-op.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer) {
    }

    /**
     * Empty body, so nothing is drawn, unlike Minecraft, which renders the given stack in the
     * given hand.
     */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, int light) {
    }
}
