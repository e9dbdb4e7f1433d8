/*
 * Replaces the ender dragon's look by drawing a WaterSerpentModel through WaterSerpentDraw. The
 * model is lifted 3 blocks, scaled 4x and faces the dragon's interpolated yaw. The push/pop pair
 * around the lift lets the base renderer see the caller's unmodified pose.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.WaterSerpentModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/**
 * Draws the ender dragon boss as a water serpent, using {@link WaterSerpentDraw}.
 */

public class WaterDragonBossRenderer extends EntityRenderer<EnderDragon> {

    /**
     * Built once per renderer and shared by every dragon it draws; animate() re-poses it on each
     * draw.
     */
    private final WaterSerpentModel model;

    public WaterDragonBossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new WaterSerpentModel(ctx.m_174023_(ModModelLayers.WATER_SERPENT));
        // Shadow radius of 3 blocks.
        this.f_114477_ = 3.0f;
    }

    @Override
    public void m_7392_(EnderDragon dragon, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // Interpolated yaw, turned half a circle for the model's facing
        float dragonYaw = Mth.m_14189_(partialTicks, dragon.f_19859_, dragon.m_146908_()) + 180.0f;
        pose.m_85836_();
        pose.m_85837_(0.0, 3.0, 0.0); // lift the model 3 blocks
        // Uniform scale handed to WaterSerpentDraw, which flips x and y itself.
        float scale = 4.0f;
        // Age includes the partial tick for smooth motion. Speed is fixed at 0.8. The hurt flag is
        // true while the dragon's hurt timer is above zero.
        WaterSerpentDraw.draw(model, pose, buffers, light, dragonYaw, scale,
            dragon.f_19797_ + partialTicks, 0.8f, dragon.f_20916_ > 0);
        pose.m_85849_();
        super.m_7392_(dragon, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(EnderDragon dragon) {
        return WaterSerpentDraw.TEXTURE;
    }
}
