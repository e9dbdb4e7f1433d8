/*
 * Draws a Dracosis sword entity as one sword bone taken from the shared "dracosis_boss" BbModel.
 * The bone's blade is aimed along the direction built from the interpolated yaw and pitch, then
 * spun about its own axis over time. The entity's sword index picks which of four bones to draw.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.bbmodel.BbModel;
import com.allenia.goldswands.entity.DracosisSwordEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DracosisSwordRenderer extends EntityRenderer<DracosisSwordEntity> {
    /**
     * Candidate bones, chosen by the entity's sword index.
     */
    private static final String[] BONES = {"MagicalSword_22", "MagicalSword2_20", "MagicalSword3_18", "MagicalSword4_16"};

    public DracosisSwordRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(DracosisSwordEntity sword, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Interpolated yaw in degrees times pi/180, giving radians.
        float yaw = Mth.m_14189_(partialTicks, sword.f_19859_, sword.m_146908_()) * 0.017453292F;
        float pitch = Mth.m_14179_(partialTicks, sword.f_19860_, sword.m_146909_()) * 0.017453292F;
        // Unit vector from yaw and pitch. Yaw 0 and pitch 0 give (0, 0, 1), so the blade points
        // along +Z.
        Vector3f direction = new Vector3f(Mth.m_14031_(yaw) * Mth.m_14089_(pitch), Mth.m_14031_(pitch),
                Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
        poseStack.m_85836_();
        // Point the blade (model -Y) along the flight direction, then spin it around that axis
        poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, -1, 0), direction));
        // Spins 25 degrees per tick about the blade's own axis, since this turn is applied after
        // the aim.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((sword.f_19797_ + partialTicks) * 25.0F));
        // floorMod keeps the index in range even for odd values. An index of -1 picks the fourth
        // bone, and 5 picks the second.
        String bone = BONES[Math.floorMod(sword.getSwordIndex(), BONES.length)];
        BbModel.get("dracosis_boss").renderBoneAlone(bone, poseStack, buffers, packedLight,
                OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(sword, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override public ResourceLocation m_5478_(DracosisSwordEntity sword) { return TextureAtlas.f_118259_; }
}
