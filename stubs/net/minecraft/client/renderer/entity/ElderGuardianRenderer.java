// Stand-in for Minecraft's ElderGuardianRenderer: the guardian renderer scaled up, with the elder texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Guardian;

public class ElderGuardianRenderer extends GuardianRenderer {
    private static final ResourceLocation ELDER_TEXTURE = new ResourceLocation("textures/entity/guardian_elder.png");

    public ElderGuardianRenderer(EntityRendererProvider.Context context) {
        super(context, 1.2F, "elder_guardian");
    }

    @Override
    protected void m_7546_(Guardian entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(2.35F, 2.35F, 2.35F);
    }

    @Override
    public ResourceLocation m_5478_(Guardian entity) {
        return ELDER_TEXTURE;
    }
}
