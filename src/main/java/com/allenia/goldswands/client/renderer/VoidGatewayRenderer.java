/*
 * Draws a void gateway as a camera-facing disc of radius visualRadius(), built from 48 slices,
 * with a translucent rim band from r to 1.15r around it. The band's alpha pulses with the
 * gateway's age. Both layers write straight to vertex consumers, using one matrix taken after the
 * camera rotation. Every face is emitted in both windings, so it shows from either side.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.VoidGatewayEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Draws a void gateway's disc and its pulsing rim. */
public class VoidGatewayRenderer extends EntityRenderer<VoidGatewayEntity> {

    public VoidGatewayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(VoidGatewayEntity gateway, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Rotating by the camera orientation makes the local XY plane face the viewer, so every
        // vertex below needs only x and y.
        pose.m_252781_(this.f_114476_.m_253208_()); // face the camera

        Matrix4f mat = pose.m_85850_().m_252922_();
        float r = (float) gateway.visualRadius();
        float time = gateway.f_19797_ + partialTick;

        // --- Layer 1: the portal disc, drawn as a fan of quads. ---
        VertexConsumer stars = buffers.m_6299_(RenderType.m_173242_());
        for (int i = 0; i < SEGMENTS; i++) {
            float[] a0 = pt(i, r);
            float[] a1 = pt(i + 1, r);
            // one fan slice, drawn in both windings so it shows from either side
            stars.m_252986_(mat, 0, 0, 0).m_5752_();
            stars.m_252986_(mat, a0[0], a0[1], 0).m_5752_();
            stars.m_252986_(mat, a1[0], a1[1], 0).m_5752_();
            stars.m_252986_(mat, a1[0], a1[1], 0).m_5752_();
            stars.m_252986_(mat, 0, 0, 0).m_5752_();
            stars.m_252986_(mat, a1[0], a1[1], 0).m_5752_();
            stars.m_252986_(mat, a0[0], a0[1], 0).m_5752_();
            stars.m_252986_(mat, a0[0], a0[1], 0).m_5752_();
        }

        // --- Layer 2: a pulsing glow band around the rim. ---
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // The pulse swings between 0.4 and 1.0 with a period of about 42 ticks, so the rim alpha
        // ranges from 0.36 to 0.9.
        float pulse = 0.7F + 0.3F * (float) Math.sin(time * 0.15F);
        for (int i = 0; i < SEGMENTS; i++) {
            float[] a0 = pt(i, r);
            float[] a1 = pt(i + 1, r);
            float[] b0 = pt(i, r * 1.15F);
            float[] b1 = pt(i + 1, r * 1.15F);
            float[][] q = {a0, b0, b1, a1, a1, b1, b0, a0}; // two quads, both windings
            for (float[] v : q) {
                // The band sits 0.01 in front of the disc, so the two layers do not fight over
                // depth.
                glow.m_252986_(mat, v[0], v[1], 0.01F)
                        .m_85950_(0.95F, 0.9F, 1.0F, 0.90F * pulse).m_5752_();
            }
        }

        pose.m_85849_();
        super.m_7392_(gateway, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** Number of slices around the disc. */
    private static final int SEGMENTS = 48;

    private static float[] pt(int i, float r) {
        // pt(SEGMENTS, r) lands on the same angle as pt(0, r), which closes the ring on the last
        // slice.
        double ang = (Math.PI * 2.0 * i) / SEGMENTS;
        return new float[] {(float) Math.cos(ang) * r, (float) Math.sin(ang) * r};
    }

    @Override
    public ResourceLocation m_5478_(VoidGatewayEntity gateway) {
        return TextureAtlas.f_118259_;
    }
}
