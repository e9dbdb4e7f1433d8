/*
 * Draws the portal entity purely from vertices: a filled ellipse, a coloured ring just outside it,
 * and, when the portal is linked, three short arcs that travel around just inside the ring. Every
 * vertex comes from point(), which places a segment index and radius multiplier on the plane
 * spanned by the portal's right and up vectors, so the shape follows whatever face and up the
 * entity reports. Each quad is emitted twice in opposite corner order so it shows from both sides.
 * No state is kept between frames; everything is recomputed from the entity and the partial tick.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.VoidPortalEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the portal without an entity model: a star-field disc oriented by the portal's face and
 * up vectors, framed by a pulsing additive ring. When the portal is linked it swaps to a brighter
 * violet colour set and orbits a few lighter arcs along the inside of the ring.
 *
 * The disc and ring are drawn relative to the portal centre using the face + up orientation,
 * camera-free — same approach as {@link VoidSinkholeRenderer} but vertical instead of flat.
 */
public class VoidPortalRenderer extends EntityRenderer<VoidPortalEntity> {
    /**
     * Each step covers 360 / 40 = 9 degrees. Indices of 40 or more need no wrapping, because cos
     * and sin of index 40 equal those of index 0.
     */
    private static final int SEGMENTS = 40;
    /** Portal half-width and half-height. */
    private static final float RX = 0.5f, RY = 1.0f;

    public VoidPortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(VoidPortalEntity portal, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        Vector3f face = portal.face().m_253071_();
        Vector3f up   = portal.up().m_253071_();
        // right = up x face
        Vector3f right = new Vector3f(up).cross(face);
        Matrix4f mat = pose.m_85850_().m_252922_();
        // Adding the partial tick to the tick counter lets the pulse and the arcs move smoothly
        // between ticks.
        float life = portal.f_19797_ + partialTicks;

        boolean linked = portal.linked();

        // Star-field disc filling the portal, emitted in both windings.
        VertexConsumer starVc = buffers.m_6299_(RenderType.m_173242_());
        for (int i = 0; i < SEGMENTS; i++) {
            Vector3f edge0 = point(right, up, face, i,     1.0f, 0f);
            Vector3f edge1 = point(right, up, face, i + 1, 1.0f, 0f);
            // Multiplying by zero gives the origin, the portal centre, as the shared apex of every
            // slice.
            Vector3f center = new Vector3f(face).mul(0f);
            // The last two corners coincide, so each quad collapses to the triangle centre, edge0,
            // edge1. The next call swaps the edges to supply the back face.
            quad(starVc, mat, center, edge0, edge1, edge1);
            quad(starVc, mat, center, edge1, edge0, edge0);
        }

        // Crisp additive hot rim; pulses gently.
        float beat = 0.75f + 0.25f * (float) Math.sin(life * 0.15f);
        // Linked portals get a violet ring (0.62, 0.20, 1.0). Unlinked ones get a dim grey (0.35,
        // 0.35, 0.40).
        float r = linked ? 0.62f : 0.35f, g = linked ? 0.20f : 0.35f, b = linked ? 1.0f : 0.40f;
        VertexConsumer ringVc = buffers.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < SEGMENTS; i++) {
            // The ring spans 1.0 to 1.14 times the ellipse radii, so it starts exactly at the disc
            // edge.
            ring(ringVc, mat, right, up, face, i, 1.0f, 1.14f, r, g, b, 0.90f * beat);
        }

        // Linked: a few lighter comet arcs orbiting inside the rim.
        if (linked) {
            int comet = 5;
            // The arcs advance 0.6 segments per tick. For example, at life 100, base is 60 % 40 =
            // 20.
            int base = (int) (life * 0.6f) % SEGMENTS;
            for (int c = 0; c < 3; c++) {
                // Multiplication happens before integer division, so the offsets are 0, 13 and 26
                // segments. start + comet can pass 40 (up to 69), which point() absorbs through
                // the periodic angle.
                int start = base + c * SEGMENTS / 3;
                for (int j = start; j < start + comet; j++) {
                    // The arcs sit between 0.80 and 0.88 of the radii, inside the disc edge. Five
                    // segments make each arc 45 degrees long.
                    ring(ringVc, mat, right, up, face, j, 0.80f, 0.88f, 0.85f, 0.55f, 1.0f, 0.70f);
                }
            }
        }
        super.m_7392_(portal, yaw, partialTicks, pose, buffers, light);
    }

    /**
     * Returns cos(angle) * RX * mul along right, plus sin(angle) * RY * mul along up, plus depth
     * along face. For example, i = 10 gives angle pi/2, which yields just up * RY * mul.
     */
    private static Vector3f point(Vector3f right, Vector3f up, Vector3f face, int i, float mul, float depth) {
        double angle = Math.PI * 2.0 * i / SEGMENTS;
        Vector3f a = new Vector3f(right).mul((float) Math.cos(angle) * RX * mul);
        Vector3f b = new Vector3f(up).mul((float) Math.sin(angle) * RY * mul);
        return a.add(b).add(new Vector3f(face).mul(depth));
    }

    private static void ring(VertexConsumer vc, Matrix4f mat, Vector3f right, Vector3f up, Vector3f face, int i,
                             float inner, float outer, float r, float g, float b, float a) {
        float lift = 0.006f; // ride just above the disc so it doesn't z-fight
        Vector3f i0 = point(right, up, face, i,     inner, lift), i1 = point(right, up, face, i + 1, inner, lift);
        Vector3f o0 = point(right, up, face, i,     outer, lift), o1 = point(right, up, face, i + 1, outer, lift);
        // The second quad lists the same corners in reverse order, so the band is visible from
        // both sides.
        colorQuad(vc, mat, i0, o0, o1, i1, r, g, b, a);
        colorQuad(vc, mat, i1, o1, o0, i0, r, g, b, a);
    }

    /**
     * Emits positions only, with no colour, for the star-field disc's render type.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
        vc.m_252986_(mat, a.x, a.y, a.z).m_5752_();
        vc.m_252986_(mat, b.x, b.y, b.z).m_5752_();
        vc.m_252986_(mat, c.x, c.y, c.z).m_5752_();
        vc.m_252986_(mat, d.x, d.y, d.z).m_5752_();
    }

    private static void colorQuad(VertexConsumer vc, Matrix4f mat, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                                  float r, float g, float bl, float a2) {
        vc.m_252986_(mat, a.x, a.y, a.z).m_85950_(r, g, bl, a2).m_5752_();
        vc.m_252986_(mat, b.x, b.y, b.z).m_85950_(r, g, bl, a2).m_5752_();
        vc.m_252986_(mat, c.x, c.y, c.z).m_85950_(r, g, bl, a2).m_5752_();
        vc.m_252986_(mat, d.x, d.y, d.z).m_85950_(r, g, bl, a2).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(VoidPortalEntity portal) {
        // Nothing in this class reads this value; every quad picks its render type directly.
        return TextureAtlas.f_118259_;
    }
}
