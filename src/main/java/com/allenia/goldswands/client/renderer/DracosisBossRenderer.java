/*
 * Draws the Dracosis boss with the shared BbModel named "dracosis_boss" rather than a registered
 * entity model. The body turns with the interpolated body yaw and plays the boss's current
 * animation at its interpolated time. While the boss reports its platform as shown, one bone of
 * that model is drawn alone at the platform's world centre, spinning and doubled in size. Each
 * part runs inside its own push and pop, so neither transform leaks into the other or into the
 * base render at the end.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.bbmodel.BbModel;
import com.allenia.goldswands.entity.DracosisBossEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Dracosis boss with the shared {@link BbModel} pipeline, turned 180 degrees from its
 * body yaw, plus a spinning golden platform while the boss shows it.
 */
public class DracosisBossRenderer extends EntityRenderer<DracosisBossEntity> {

    public DracosisBossRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(DracosisBossEntity boss, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {

        // Looked up by name each frame. The sword renderer takes its bones from this same model.
        BbModel model = BbModel.get("dracosis_boss");
        poseStack.m_85836_();
        float yaw = Mth.m_14189_(partialTicks, boss.f_20884_, boss.f_20883_);
        // Turns by 180 minus the yaw. A body yaw of 90 gives a 90-degree turn; a yaw of 0 gives a
        // half turn.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // The overlay comes from LivingEntityRenderer's helper with 0 as its second argument, and
        // the animation time from the boss's partial-tick value.
        model.render(poseStack, buffers, packedLight, LivingEntityRenderer.m_115338_(boss, 0.0F),
                model.animation(boss.getAnimation()), boss.getAnimationSeconds(partialTicks));
        // Popped before the platform, so the platform does not inherit the body's turn.
        poseStack.m_85849_();

        if (boss.isPlatformShown()) {
            Vec3 platform = boss.platformCentre();
            // Interpolated boss position. The pose stack is centred on it, so world coordinates
            // must be made relative to it.
            double x = Mth.m_14139_(partialTicks, boss.f_19854_, boss.m_20185_());
            double y = Mth.m_14139_(partialTicks, boss.f_19855_, boss.m_20186_());
            double z = Mth.m_14139_(partialTicks, boss.f_19856_, boss.m_20189_());
            poseStack.m_85836_();
            // Platform is placed in world space, relative to the interpolated boss position
            poseStack.m_85837_(platform.f_82479_ - x, platform.f_82480_ - y + 0.02D, platform.f_82481_ - z);
            // Spins 1.5 degrees per tick, which at 20 ticks per second is 30 degrees per second.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((boss.f_19797_ + partialTicks) * 1.5F));
            poseStack.m_85841_(2.0F, 2.0F, 2.0F);
            model.renderBoneAlone("GoldenMagic_4", poseStack, buffers, packedLight,
                    OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }

        // The base renderer runs last, after both custom draws.
        super.m_7392_(boss, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(DracosisBossEntity boss) {
        // Returns the block atlas location; the model's own render calls do the actual drawing.
        return TextureAtlas.f_118259_;
    }
}
