/*
 * Renders the psycho researcher as an illager with a held-item layer and a fixed texture. While
 * m_20145_ reports true, it replaces the single draw with several slightly shifted copies. Each
 * copy is the full inherited render wrapped in its own pose push and pop, placed at an offset from
 * getIllusionOffsets plus a small time-based wobble.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.PsychoResearcher;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class PsychoResearcherRenderer extends IllagerRenderer<PsychoResearcher> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/psycho_researcher.png");

    public PsychoResearcherRenderer(EntityRendererProvider.Context context) {
        super(context, new IllagerModel<>(context.m_174023_(ModelLayers.f_171146_)), 0.5f);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(PsychoResearcher entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(PsychoResearcher entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.m_20145_()) {
            // While invisible, draw one wobbling copy per illusion offset.
            Vec3[] offsets = entity.getIllusionOffsets(partialTicks);
            float bob = this.m_6930_(entity, partialTicks);

            for (int i = 0; i < offsets.length; i++) {
                poseStack.m_85836_();
                // Adding i to each phase puts the copies out of step; the m_14089_ terms are
                // scaled by 0.025 on x and z and by half that, 0.0125, on y.
                poseStack.m_85837_(
                        offsets[i].f_82479_ + Mth.m_14089_(i + bob * 0.5f) * 0.025,
                        offsets[i].f_82480_ + Mth.m_14089_(i + bob * 0.75f) * 0.0125,
                        offsets[i].f_82481_ + Mth.m_14089_(i + bob * 0.7f) * 0.025);
                super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                // Popping inside the loop keeps each copy's translation from adding onto the next.
                poseStack.m_85849_();
            }
        } else {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    @Override
    protected boolean m_5933_(PsychoResearcher entity) {
        // Returns true for every entity, whatever its state.
        return true;
    }
}
