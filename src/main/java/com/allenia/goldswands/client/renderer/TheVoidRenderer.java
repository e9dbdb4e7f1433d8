/*
 * Draws a TheVoidEntity body through the standard mob path, scaled by SCALE and topped with a
 * glowing overlay layer, then adds 48 procedural tendrils around it. Each tendril is a chain of 20
 * stretched copies of the model's tend() cube, and each copy gets a textured pass and a
 * full-bright glow pass. A golden-angle spiral spreads the tendril directions over a sphere. Their
 * lengths shrink with the entity's collapse value, and their sway comes from sines of the age plus
 * the partial tick.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.TheVoidModel;
import com.allenia.goldswands.entity.TheVoidEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class TheVoidRenderer extends MobRenderer<TheVoidEntity, TheVoidModel> {

    /** Scale applied to the model. */
    public static final float SCALE = 16.0F;

    // Flesh tentacles: a sphere of radial limbs, each jointed into
    // short cube sections that bend and wave (procedural tentacle lashing).
    private static final int TENDRILS = 48;
    private static final int SEGMENTS = 20;

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/the_void.png");
    /** Self-illuminated overlay drawn over the core via the eyes layer. */
    private static final RenderType GLOW =
            RenderType.m_110488_(new ResourceLocation("goldswands", "textures/entity/the_void_glow.png"));
    /** Minimum light, so it stays visible even in darkness. */
    private static final int DIM_LIGHT = LightTexture.m_109885_(5, 3);

    public TheVoidRenderer(EntityRendererProvider.Context context) {
        super(context, new TheVoidModel(context.m_174023_(ModModelLayers.THE_VOID)), 0.0F);
        // The eyes layer redraws the model with the GLOW texture on top of the normal body pass.
        this.m_115326_(new EyesLayer<TheVoidEntity, TheVoidModel>(this) {
            @Override
            public RenderType m_5708_() {
                return GLOW;
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(TheVoidEntity entity) {
        return TEXTURE;
    }

    /** Scale the model up by SCALE. */
    @Override
    protected void m_7546_(TheVoidEntity entity, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Always draw: the tendrils reach far beyond the bounding box. */
    @Override
    public boolean m_5523_(TheVoidEntity entity, Frustum frustum, double x, double y, double z) {
        // Culling is turned off entirely, so the entity and its tendrils are drawn even when the
        // box is off-screen.
        return true;
    }

    @Override
    public void m_7392_(TheVoidEntity entity, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // The raised light value feeds both the body and the skin pass of every tendril segment.
        int lit = LightTexture.m_109885_(
                Math.max(LightTexture.m_109883_(light), LightTexture.m_109883_(DIM_LIGHT)),
                Math.max(LightTexture.m_109894_(light), LightTexture.m_109894_(DIM_LIGHT)));
        super.m_7392_(entity, yaw, partial, pose, buffers, lit);

        RenderType skin = RenderType.m_110458_(TEXTURE);
        // One ModelPart is reused for every segment; drawSegment only changes the pose around it.
        ModelPart seg = this.f_115290_.tend();

        float age = entity.f_19797_ + partial;
        float collapse = entity.collapse(partial);

        // Centre of the tendril sphere.
        Vec3 c = new Vec3(0.0D, 30.0D, 0.0D);

        // Skin pass first, then glow pass; each buffer is fetched only when its pass begins, so
        // neither batch takes the other's vertices.
        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer skinBuffer = pass == 0 ? buffers.m_6299_(skin) : null;
            VertexConsumer glowBuffer = pass == 1 ? buffers.m_6299_(GLOW) : null;
            for (int i = 0; i < TENDRILS; i++) {
                // Even sphere distribution, golden-angle spiral: no clumping or gaps.
                double t = (i + 0.5D) / TENDRILS;
                // acos(1 - 2t) spaces the tendrils evenly in height on the sphere; t runs from 1/96 to
                // 95/96, so the first tendril's vertical part is about 0.979 and none points exactly
                // straight up or down.
                double inc = Math.acos(1.0D - 2.0D * t);
                double az = i * 2.399963D;
                Vec3 dir = new Vec3(Math.sin(inc) * Math.cos(az), Math.cos(inc), Math.sin(inc) * Math.sin(az));
                // Stable sideways axis for the lashing offsets.
                Vec3 side = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
                // The cross product with straight up vanishes for a nearly vertical direction, so a
                // fixed X axis takes its place and keeps the normalising defined.
                if (side.m_82556_() < 1.0e-4D) {
                    side = new Vec3(1.0D, 0.0D, 0.0D);
                }
                side = side.m_82541_();
                // dir, side and other are three mutually perpendicular unit vectors, so the two sway
                // offsets push a tendril sideways without changing its reach.
                Vec3 other = dir.m_82537_(side).m_82541_();

                // Collapse shortens the limbs.
                double length = (80 + (i * 37) % 140) * (1.0D - 0.6D * collapse);
                // Segments start 28 units out from the centre, not at the centre itself.
                Vec3 prev = c.m_82549_(dir.m_82490_(28.0D));
                for (int k = 1; k <= SEGMENTS; k++) {
                    double s = k / (double) SEGMENTS;
                    // Each limb lashes around its own axis on its own phase.
                    double wa = Math.sin(age * 0.04D + s * 5.0D + i) * 14.0D * s;
                    double wb = Math.cos(age * 0.033D + s * 4.0D + i * 1.7D) * 10.0D * s;
                    Vec3 next = c.m_82549_(dir.m_82490_(28.0D + length * s))
                            .m_82549_(side.m_82490_(wa))
                            .m_82549_(other.m_82490_(wb));
                    drawSegment(pose, skinBuffer, glowBuffer, seg, prev, next,
                            (float) Mth.m_14139_(s, 2.4D, 0.4D), lit);
                    prev = next;
                }
            }
        }
    }

    /** One cube section spanning two joints, oriented along their axis. */
    private static void drawSegment(PoseStack pose, VertexConsumer skin, VertexConsumer glow,
            ModelPart part, Vec3 a, Vec3 b, float radius, int light) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // A near-zero span is skipped, since normalising it below would divide by almost zero.
        if (len < 1.0e-3D) {
            return;
        }
        Vec3 dd = d.m_82490_(1.0D / len);
        pose.m_85836_();
        pose.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        // Orient the part along the limb.
        pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(dd.f_82479_, dd.f_82481_)));
        pose.m_252781_(Axis.f_252529_.m_252961_((float) -Math.asin(Mth.m_14008_(dd.f_82480_, -1.0D, 1.0D))));
        // The cube is 0.125 wide and 0.5 long; stretch it to the span.
        float xy = radius * 2.0F / 0.125F;
        pose.m_85841_(xy, xy, (float) (len / 0.5D));
        if (skin != null) {
            part.m_104306_(pose, skin, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        // The glow pass reuses the same transform with fixed full-bright light, so it ignores
        // scene lighting.
        if (glow != null) {
            part.m_104306_(pose, glow, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        pose.m_85849_();
    }
}
