/*
 * Draws the Abyssal Maw in two stages: the scaled model with an emissive overlay, then eight
 * tentacles built by hand from two model parts. Each tentacle is a chain of boxes laid along a
 * curve from AbyssalMawEntity.curve, running from a base point around the interpolated body yaw to
 * a tip. Attached tentacles end at the entity's interpolated tip and get 16 segments plus a club.
 * Severed ones end three units ahead of the base and get two segments. drawSegment does the
 * per-box transform and draws the box into whichever of the skin and glow buffers it is given;
 * the tentacles are laid out once per buffer.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.AbyssalMawModel;
import com.allenia.goldswands.entity.AbyssalMawEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Abyssal Maw: the model scaled 8x with an emissive glow layer, plus eight tentacles
 * drawn as cables from the base ring to their tips. Attached tentacles follow the client-interpolated
 * tip and end in a club; severed ones are drawn as a short limp stump. The culling box is inflated
 * so the whole monster and its tentacles are not dropped at the view edge.
 */
public class AbyssalMawRenderer extends MobRenderer<AbyssalMawEntity, AbyssalMawModel> {

    /** Render scale applied to the model. */
    public static final float SCALE = 8.0F;

    /** Tentacle cable segments (visual only). */
    private static final int SEGMENTS = 16;

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/abyssal_maw.png");
    /**
     * The glow texture backs one render type, GLOW. The EyesLayer uses it for the body, and the
     * tentacle pass reuses it for its glow buffer, so both glow the same way.
     */
    private static final ResourceLocation GLOW_TEX =
            new ResourceLocation("goldswands", "textures/entity/abyssal_maw_glow.png");
    private static final RenderType GLOW = RenderType.m_110488_(GLOW_TEX);

    public AbyssalMawRenderer(EntityRendererProvider.Context context) {
        super(context,
                new AbyssalMawModel(context.m_174023_(ModModelLayers.ABYSSAL_MAW)),
                8.0F);  // shadow radius
        // Glow via RenderLayer
        this.m_115326_(new EyesLayer<AbyssalMawEntity, AbyssalMawModel>(this) {
            @Override
            public RenderType m_5708_() {
                return GLOW;
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(AbyssalMawEntity mob) {
        return TEXTURE;
    }

    /**
     * Uniform scale of 8, so one model unit becomes eight blocks.
     */
    @Override
    protected void m_7546_(AbyssalMawEntity mob, PoseStack poseStack, float partialTicks) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * The box grows by 65 on each horizontal side and 40 on each vertical side. A mob whose own
     * box is 10 wide ends up with a 140-wide test box.
     */
    @Override
    public boolean m_5523_(AbyssalMawEntity mob, Frustum frustum, double x, double y, double z) {
        // Inflate the bounding box so the body and the tentacles' wide reach are never frustum culled.
        return frustum.m_113029_(mob.m_20191_().m_82377_(65.0, 40.0, 65.0));
    }

    @Override
    public void m_7392_(AbyssalMawEntity mob, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // Body and layers are drawn first. Tentacles are drawn afterwards, in the space the
        // caller's pose stack is already in.
        super.m_7392_(mob, entityYaw, partialTicks, poseStack, buffers, packedLight);
        // Skip all extra drawing when invisible
        if (mob.m_20145_()) return;

        // Interpolated body yaw — tentacle anchors are placed around it
        float loopYaw = Mth.m_14189_(partialTicks, mob.f_20884_, mob.f_20883_);
        // Skin pass first, then glow pass; each buffer is fetched only when its pass begins
        for (int pass = 0; pass < 2; pass++) {
            // Skin buffers
            VertexConsumer skin = pass == 0 ? buffers.m_6299_(RenderType.m_110458_(TEXTURE)) : null;
            // Glow buffers
            VertexConsumer glow = pass == 1 ? buffers.m_6299_(GLOW) : null;
            // These two parts come from the model but are drawn only here, once per segment, with a
            // new transform each time.
            ModelPart seg = f_115290_.tseg();
            ModelPart club = f_115290_.tclub();

            // The tentacle count is fixed at eight, and every index from 0 to 7 is passed on to the
            // entity's tentacle queries.
            for (int i = 0; i < 8; i++) {
                boolean attached = mob.tentacleAlive(i);
                // Attached → client-interpolated tip; severed → a rest point just ahead of the base
                Vec3 tip = attached
                        ? mob.clientTip(i, partialTicks)
                        : AbyssalMawEntity.base(loopYaw, i).m_82549_(Vec3.m_82498_(0, loopYaw).m_82490_(3.0D));
                // Attached → full cable; severed → only 2 segments
                int segments = attached ? SEGMENTS : 2;

                // Each segment starts where the last one ended, so the chain is seamless. a0 is the
                // curve point at t = 0, the base.
                Vec3 a0 = AbyssalMawEntity.curve(loopYaw, i, tip, 0.0D);
                for (int s = 1; s <= segments; s++) {
                    // The fraction along the curve. With 16 segments, s = 4 gives t1 = 0.25; with 2
                    // segments, s = 1 gives 0.5.
                    double t1 = s / (double) segments;
                    Vec3 a1 = AbyssalMawEntity.curve(loopYaw, i, tip, t1);
                    // Radius tapers from 1.25 at the base to 0.3 at the tip. At t1 = 0.25 it is 1.25 +
                    // 0.25 * (0.3 - 1.25) = 1.0125.
                    float radius = (float) Mth.m_14139_(t1, 1.25, 0.3);
                    // Last segment of an attached limb → clubbed claw; otherwise the cable
                    boolean isClaw = attached && s == segments;
                    // The club uses a fixed radius of 0.6 and a 6-pixel cross-section. Cable segments
                    // use the tapered radius and a 4-pixel one, so a severed limb has no club.
                    drawSegment(poseStack, skin, glow, isClaw ? club : seg, a0, a1, isClaw ? 0.6F : radius,
                            packedLight, isClaw ? 6.0F : 4.0F);
                    a0 = a1;
                }
            }
        }
    }

    /**
     * Draws one cable/claw part as a box spanning {@code a} → {@code b}: the part is pointed along the
     * segment, scaled across so its {@code boxPx}-wide cross-section spans {@code 2 * radius}, and
     * stretched along Z over the segment length. Drawn into each non-null consumer — shaded skin
     * and/or the glow layer at full brightness.
     */
    private static void drawSegment(PoseStack poseStack, VertexConsumer skin, VertexConsumer glow, ModelPart part,
            Vec3 a, Vec3 b, float radius, int packedLight, float boxPx) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // Skips segments shorter than 0.001. This keeps the division below from blowing up, and it
        // returns before the push, so the stack stays balanced.
        if (len < 1.0E-3D) return;
        Vec3 dir = d.m_82490_(1.0D / len);

        poseStack.m_85836_();
        poseStack.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        // Point local +Z at the segment
        poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(dir.f_82479_, dir.f_82481_)));
        // Pitch about X from the Y component. The clamp keeps asin inside [-1, 1], where a
        // rounding overshoot would give NaN.
        poseStack.m_252781_(Axis.f_252529_.m_252961_((float) -Math.asin(Mth.m_14008_(dir.f_82480_, -1.0D, 1.0D))));
        // X/Y span the diameter, Z runs the whole length
        float sxy = radius * 2.0F / (boxPx / 16.0F);
        // Length scale is len / 0.5, so a segment 2 long gives sz = 4.
        float sz = (float) (len / 0.5);
        poseStack.m_85841_(sxy, sxy, sz);

        // The skin pass uses the light passed in, so the tentacles shade with their surroundings.
        if (skin != null) part.m_104306_(poseStack, skin, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Full brightness for the glow pass
        if (glow != null) part.m_104306_(poseStack, glow, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Pops the push made above, so the next segment starts from the caller's pose.
        poseStack.m_85849_();
    }

    /**
     * Returns this renderer under its RenderLayerParent type, the type the layer constructors
     * take.
     */
    private static RenderLayerParent<AbyssalMawEntity, AbyssalMawModel> parent(AbyssalMawRenderer r) {
        return r;
    }
}
