/*
 * Holds the transform, animate and draw sequence for WaterSerpentModel as static methods, so
 * callers only supply a pose, facing, scale and animation inputs. The full method rotates, scales
 * and offsets the model inside its own push/pop, calls animate, then renders with the serpent
 * texture and a hurt overlay. The shorter overload is the same call with sleep fixed at 0.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.model.WaterSerpentModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Shared transform + animate + draw routine for {@link WaterSerpentModel}, used by
 * {@link WaterDragonBossRenderer}.
 */
public final class WaterSerpentDraw {

    /**
     * Private so the class is never instantiated; all use is through the static methods.
     */
    private WaterSerpentDraw() {}

    public static final ResourceLocation TEXTURE =
            new ResourceLocation("goldswands", "textures/entity/dragon/water_serpent.png");

    public static void draw(WaterSerpentModel model, PoseStack pose, MultiBufferSource buffers, int light,
                            float facingYaw, float scale, float age, float speed, boolean hurt) {
        // Sleep 0 gives the awake offset and pose.
        draw(model, pose, buffers, light, facingYaw, scale, age, speed, hurt, 0f);
    }

    /** {@code sleep} blends the model offset and the animation between 0 and 1; it is passed
     *  on to the model's animate call. */
    public static void draw(WaterSerpentModel model, PoseStack pose, MultiBufferSource buffers, int light,
                            float facingYaw, float scale, float age, float speed, boolean hurt,
                            float sleep) {
        // Paired with the pop at the end, so the caller's pose is unchanged afterwards.
        pose.m_85836_();
        // The WaterDragonBossRenderer caller already adds 180, so the net turn is the negative of
        // the dragon's yaw. For example, yaw 0 arrives as 180 and rotates by 0.
        pose.m_252781_(Axis.f_252436_.m_252977_(-facingYaw + 180f));
        // Negative x and y flip the model into the orientation its parts are built for; z keeps
        // its sign.
        pose.m_85841_(-scale, -scale, scale);
        // Lerps the offset by sleep: at 0 it is (0, -0.2, 0.9), and at 1 it is (-0.875, -0.156,
        // 0.02).
        pose.m_252880_(sleep * -0.875f, Mth.m_14179_(sleep, -0.2f, -0.156f), Mth.m_14179_(sleep, 0.9f, 0.02f));
        model.animate(age, speed, sleep);
        // The overlay is built from the hurt flag, so the model takes the red flash while hurt and
        // the plain overlay otherwise.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light,
            OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(hurt)), 1f, 1f, 1f, 1f);
        pose.m_85849_();
    }
}
