/*
 * Draws the scavenger with its own model scaled up by SCALE, picking a hard or soft skin from the
 * entity each frame and adding an additive glow layer. While its shield fraction is above zero, it
 * also draws three orbiting shards from the model's shed part. The body is drawn first through the
 * superclass. The shards then use the same pose stack, so they start from the entity's base pose
 * rather than the scaled body pose.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.VoidScavengerModel;
import com.allenia.goldswands.entity.VoidScavengerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Void Scavenger renderer: the scaled-up model with hard and soft skin variants, an additive
 * glow pass via {@link GlowLayer}, and, while the shield holds, three shards orbiting the body
 * drawn with the model's shed part.
 */
public class VoidScavengerRenderer extends MobRenderer<VoidScavengerEntity, VoidScavengerModel> {

    // ==================== textures ====================

    private static final ResourceLocation HARD =
        new ResourceLocation("goldswands", "textures/entity/void_scavenger.png");
    /**
     * Used when the entity reports soft; HARD otherwise.
     */
    private static final ResourceLocation SOFT =
        new ResourceLocation("goldswands", "textures/entity/void_scavenger_soft.png");
    private static final RenderType GLOW =
        RenderType.m_110488_(new ResourceLocation("goldswands", "textures/entity/void_scavenger_glow.png"));

    public VoidScavengerRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius.
        super(ctx, new VoidScavengerModel(ctx.m_174023_(ModModelLayers.VOID_SCAVENGER)), 5.0f);
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(VoidScavengerEntity entity) {
        // Chosen afresh each frame, so a change in the entity's soft state shows immediately.
        return entity.isSoft() ? SOFT : HARD;
    }

    @Override
    protected void m_7546_(VoidScavengerEntity entity, PoseStack ps, float f) {
        // This uniform 3.3 scale applies only to the body pass; the shards drawn afterwards are
        // sized separately.
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public boolean m_5523_(VoidScavengerEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Grows the bounding box by 14 horizontally and 4 vertically, so shards orbiting 9 blocks
        // out still count as visible.
        return frustum.m_113029_(entity.m_20191_().m_82377_(14.0, 4.0, 14.0));
    }

    @Override
    public void m_7392_(VoidScavengerEntity entity, float yaw, float partialTick, PoseStack ps,
                        MultiBufferSource buffer, int light) {
        super.m_7392_(entity, yaw, partialTick, ps, buffer, light);

        float shield = entity.getShieldFraction();
        // A fraction of zero or less skips the shards entirely.
        if (shield <= 0f) return;

        // Shards always use the hard texture, even while the body shows the soft one.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(HARD));
        // Spin grows 2.5 degrees per tick.
        float spin = (entity.f_19797_ + partialTick) * 2.5f;
        for (int shard = 0; shard < 3; shard++) {
            ps.m_85836_();
            // Each shard bobs 2.5 ± 0.6 above the entity. Its phase is shifted by shard * 2.1, so
            // the three don't rise together.
            ps.m_85837_(0.0, 2.5 + Math.sin((entity.f_19797_ + partialTick) * 0.08 + shard * 2.1) * 0.6, 0.0);
            // Adding 120 degrees per shard spaces the three evenly around the vertical axis.
            ps.m_252781_(Axis.f_252436_.m_252977_(spin + shard * 120f));
            // Pushing out along the already rotated axis puts the shard on a circle of radius 9.
            ps.m_85837_(0.0, 0.0, 9.0);
            ps.m_252781_(Axis.f_252529_.m_252977_(80f));
            // With a full shield (1.0), sc is 1.815. At 0.5 it is 1.815 * 0.8 = 1.452. It never
            // drops below 0.6 of full size while drawn.
            float sc = 1.815f * (0.6f + 0.4f * shield); // shards shrink with the shield
            // Negative x and y flip the part the same way the body model is flipped.
            ps.m_85841_(-sc, -sc, sc);
            // Full white tint with no overlay, so the shard shows the texture as is.
            m_115963_().shed().m_104306_(ps, vc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            ps.m_85849_();
        }
    }

    public static final float SCALE = 3.3f;

    /** The additive glow overlay. */
    private static class GlowLayer extends EyesLayer<VoidScavengerEntity, VoidScavengerModel> {
        GlowLayer(RenderLayerParent<VoidScavengerEntity, VoidScavengerModel> parent) { super(parent); }

        @Override
        public RenderType m_5708_() { return GLOW; }
    }
}
