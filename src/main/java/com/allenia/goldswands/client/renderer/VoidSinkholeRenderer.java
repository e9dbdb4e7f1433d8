/*
 * Draws a sinkhole as a flat vortex whose size follows the entity's openness: a disc, a pulsing
 * rim, and three short arcs that travel around inside the rim. Every vertex comes from pt(), which
 * places a segment index at a given radius and height in the XZ plane. Heights are stacked (disc
 * at 0.02, rings at 0.04) so the layers don't fight in depth. Nothing is kept between frames.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.VoidSinkholeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Renders a sinkhole as a vortex laid flat on the ground, growing with the hole's openness. It's pure
 * quads (no entity model): a void disc, three bright arcs circling inside the rim at shifting radii,
 * and a pulsing hot rim. Drawn in the hole's local space (centred on the entity position), so it needs
 * no camera maths.
 */
public class VoidSinkholeRenderer extends EntityRenderer<VoidSinkholeEntity> {
    /**
     * 48 steps, each covering 7.5 degrees. pt() wraps indices beyond 48 through its trig.
     */
    private static final int SEGMENTS = 48;

    public VoidSinkholeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(VoidSinkholeEntity hole, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        // A hole that is not open at all draws nothing, including the base renderer's part.
        float open = hole.openness(partialTicks);
        if (open <= 0f) return;
        // For example, openness 0.5 gives a radius of 1.75 blocks.
        float radius = 3.5f * open;          // the vortex's current radius
        float life = hole.f_19797_ + partialTicks;

        Matrix4f mat = pose.m_85850_().m_252922_();

        // Void disc — the deep centre of the hole. Flat, slightly above the floor to avoid z-fight.
        VertexConsumer blackVc = buffers.m_6299_(RenderType.m_173242_());
        for (int i = 0; i < SEGMENTS; i++) {
            float[] a = pt(i, radius, 0.02f);
            float[] b = pt(i + 1, radius, 0.02f);
            // The last two corners repeat, so each quad is the triangle from the centre to two
            // adjacent rim points.
            quadVA(blackVc, mat, 0f, 0.02f, 0f,  a[0], a[1], a[2],  b[0], b[1], b[2],  b[0], b[1], b[2]);
            quadVA(blackVc, mat, 0f, 0.02f, 0f,  b[0], b[1], b[2],  a[0], a[1], a[2],  a[0], a[1], a[2]);
        }  // (both windings, so the disc shows from either side)

        // Bright rim — hot violet ring at the hole's edge.
        VertexConsumer brightVc = buffers.m_6299_(RenderType.m_110502_());
        // pulse runs from 0.5 to 1.0, so the rim alpha runs from 0.425 to 0.85.
        float pulse = 0.75f + 0.25f * (float) Math.sin(life * 0.2f);
        for (int i = 0; i < SEGMENTS; i++) {
            // The rim band runs from radius to 1.12 * radius, starting right at the disc edge.
            ring(brightVc, mat, i, radius, radius * 1.12f, 1.0f, 0.25f, 0.92f, 0.85f * pulse);
        }

        // Spiral bands — three bright arcs circling inside the rim at shifting radii.
        int arm = 8;
        for (int band = 0; band < 3; band++) {
            // The fractional part sweeps each band from 0.3 to 0.8 of the radius over about 33
            // ticks, then jumps back. The band / 3 term staggers the three bands. For example, at
            // life 0, band 1 sits at 0.467 * radius.
            float r2 = radius * (0.3f + 0.5f * (((life * 0.03f) + band / 3f) % 1f));
            // The arc start advances 1.2 segments per tick, and each band is offset by 16 more
            // segments. Sums up to 86 are fine because pt() is periodic.
            int base = (int) (life * 1.2f) % SEGMENTS + band * SEGMENTS / 3;
            for (int k = base; k < base + arm; k++) {
                // The inner edge at 0.94 * r2 makes thin arcs. With arm = 8, each arc spans 60
                // degrees.
                ring(brightVc, mat, k, r2 * 0.94f, r2, 0.85f, 0.5f, 1.0f, 0.7f);
            }
        }

        super.m_7392_(hole, yaw, partialTicks, pose, buffers, light);
    }

    /**
     * Returns {x, y, z} with the circle laid in the XZ plane at height y.
     */
    private static float[] pt(int i, float r, float y) {
        double a = Math.PI * 2 * i / SEGMENTS;
        return new float[] {(float) Math.cos(a) * r, y, (float) Math.sin(a) * r};
    }

    private static void ring(VertexConsumer vc, Matrix4f mat, int i, float r0, float r1, float red, float green, float blue, float alpha) {
        // Height 0.04 lifts the rings above the disc at 0.02.
        float[] a0 = pt(i, r0, 0.04f), a1 = pt(i + 1, r0, 0.04f), b0 = pt(i, r1, 0.04f), b1 = pt(i + 1, r1, 0.04f);
        // The second corner list is the first reversed, so each ring quad shows from above and
        // below.
        for (float[][] q : new float[][][] {{a0, b0, b1, a1}, {a1, b1, b0, a0}}) for (float[] p : q) {
            vc.m_252986_(mat, p[0], p[1], p[2]).m_85950_(red, green, blue, alpha).m_5752_();
        }
    }

    // Emits one quad from four corners.
    private static void quadVA(VertexConsumer vc, Matrix4f m,
                               float ax, float ay, float az, float bx, float by, float bz,
                               float cx, float cy, float cz, float dx, float dy, float dz) {
        vc.m_252986_(m, ax, ay, az).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(VoidSinkholeEntity hole) {
        return TextureAtlas.f_118259_;   // unused placeholder (everything is drawn as quads)
    }
}
