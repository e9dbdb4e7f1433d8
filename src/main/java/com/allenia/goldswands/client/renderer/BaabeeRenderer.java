/*
 * Draws the Baabee as a bare skin with a separately modelled fur layer tinted by the entity's
 * colour. The main model uses the BAABEE layer and the fur its own BAABEE_FUR layer, so the fur
 * can sit over the body. Each frame the renderer draws the body, halved in size for babies. The
 * fur layer then runs, and only if the entity is unsheared and visible, in the same colour table
 * sheep use.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.BaabeeModel;
import com.allenia.goldswands.entity.BaabeeEntity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

public class BaabeeRenderer extends MobRenderer<BaabeeEntity, BaabeeModel> {

    // Naked base skin + the tinted fur overlay on top.
    private static final ResourceLocation SKIN =
            new ResourceLocation("goldswands", "textures/entity/baabee/baabee.png");

    public BaabeeRenderer(EntityRendererProvider.Context context) {
        super(context, new BaabeeModel(context.m_174023_(ModModelLayers.BAABEE)), 0.2F);
        // The fur model needs the context's model set to bake its own layer, so both are passed in
        // here.
        this.m_115326_(new FurLayer(this, context.m_174027_()));
    }

    @Override
    public ResourceLocation m_5478_(BaabeeEntity entity) {
        return SKIN;
    }

    @Override
    protected void m_7546_(BaabeeEntity entity, PoseStack poseStack, float partialTick) {
        // Babies draw at half size. The fur layer draws under the same pose, so it shrinks too.
        if (entity.m_6162_()) {
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        }
    }

    /**
     * Holds a second model instance so the fur geometry stays apart from the body model.
     */
    private static class FurLayer extends RenderLayer<BaabeeEntity, BaabeeModel> {
        private static final ResourceLocation FUR =
                new ResourceLocation("goldswands", "textures/entity/baabee/baabee_fur.png");
        private final BaabeeModel model;

        FurLayer(RenderLayerParent<BaabeeEntity, BaabeeModel> parent, EntityModelSet models) {
            super(parent);
            this.model = new BaabeeModel(models.m_171103_(ModModelLayers.BAABEE_FUR));
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, BaabeeEntity entity,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // A sheared or invisible Baabee shows only the bare skin.
            if (entity.isSheared() || entity.m_20145_()) return;
            // Turns the entity's colour into three floats through the sheep table, giving the same
            // tints as sheep wool.
            float[] rgb = Sheep.m_29829_(entity.getColor());
            // The parent model and this fur model are both passed in, so the fur follows the
            // body's animation in the entity's colour.
            m_117359_(m_117386_(), model, FUR, poseStack, buffer, light, entity,
                    limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, partialTick, rgb[0], rgb[1], rgb[2]);
        }
    }
}
