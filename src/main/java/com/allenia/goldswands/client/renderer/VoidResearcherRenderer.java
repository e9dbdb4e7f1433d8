/*
 * Draws the researcher with the vanilla illager model, a held-item layer and an extra eyes layer.
 * While the entity is invisible, it draws that same body once per offset the entity supplies, each
 * nudged by a small cosine wobble. Each copy runs push, translate, draw, pop, so one copy's offset
 * never leaks into the next. The body-visibility override returning true is what lets those copies
 * appear while the entity is invisible.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.VoidResearcherEntity;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Void Researcher renderer.
 *
 * Two render paths:
 * <ol>
 *   <li><strong>Normal</strong>: vanilla illager model ({@code IllagerModel}) with a held-item
 *       layer and an eyes layer. Texture at {@code entity/void_researcher.png}.</li>
 *   <li><strong>Vision illusions</strong>: while invisible, one copy of the normal path at each
 *       {@link VoidResearcherEntity#getIllusionOffsets} position, each with slight
 *       cosine bobbing.</li>
 * </ol>
 */
public class VoidResearcherRenderer extends IllagerRenderer<VoidResearcherEntity> {

    /**
     * Base skin for every copy. The eyes texture is separate and drawn through EYES.
     */
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("goldswands", "textures/entity/void_researcher.png");
    /** Additive-unlit eyes layer. */
    private static final RenderType EYES =
        RenderType.m_110488_(new ResourceLocation("goldswands", "textures/entity/void_researcher_eyes.png"));

    public VoidResearcherRenderer(EntityRendererProvider.Context ctx) {
        // The final argument is the shadow radius passed to the vanilla illager renderer.
        super(ctx, new IllagerModel<>(ctx.m_174023_(ModelLayers.f_171146_)), 0.5f);
        this.m_115326_(new ItemInHandLayer<>(
            this, ctx.m_234598_()));
        // An anonymous subclass, needed only to swap in EYES as the layer's render type.
        this.m_115326_(new EyesLayer<VoidResearcherEntity, IllagerModel<VoidResearcherEntity>>(this) {
            @Override
            public RenderType m_5708_() { return EYES; }
        });
    }

    @Override
    public ResourceLocation m_5478_(VoidResearcherEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(VoidResearcherEntity entity, float yaw, float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // In the invisible state, the body is never drawn at the entity's own spot, only at the
        // illusion offsets.
        if (entity.m_20145_()) {
            // Vision: render the entity once per illusion offset, each with slight bob.
            Vec3[] offsets = entity.getIllusionOffsets(partialTick);
            // A single time value, shared by all copies, that drives the wobble.
            float bobTime = this.m_6930_(entity, partialTick);
            for (int i = 0; i < offsets.length; i++) {
                poseStack.m_85836_();
                // Each axis adds cos(i + bobTime * k) times a small amplitude: ±0.025 on x and z,
                // ±0.0125 on y. Using i as the phase keeps the copies out of step. For example,
                // with i = 0 and bobTime = 0, x gains +0.025.
                poseStack.m_85837_(
                    offsets[i].f_82479_ + Mth.m_14089_((float) i + bobTime * 0.5f) * 0.025,
                    offsets[i].f_82480_ + Mth.m_14089_((float) i + bobTime * 0.75f) * 0.0125,
                    offsets[i].f_82481_ + Mth.m_14089_((float) i + bobTime * 0.7f) * 0.025);
                // Each call draws the full body plus both layers at the translated pose.
                super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
                // Every push must be matched here, or later copies and the caller inherit the
                // offset.
                poseStack.m_85849_();
            }
        } else {
            super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        }
    }

    /** Always draw the body, so the illusion copies stay visible while the entity is invisible. */
    @Override
    protected boolean m_5933_(VoidResearcherEntity entity) { return true; }
}
