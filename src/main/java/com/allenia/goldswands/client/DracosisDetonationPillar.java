/*
 * Draws the Detonation Charge pillar once per frame. For every living Dracosis whose animation
 * index names that clip, it turns the clip's elapsed seconds into a charge fraction and adds a
 * time-based pulse. These size two 320-block beacon beams placed at the boss's interpolated
 * position. All beams go into the client's shared buffer source, which is flushed once at the end
 * if anything was drawn.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.spells.ManaBurst;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * While a living Dracosis plays the "Detonation Charge" clip, two beacon beams
 * are drawn up from him; they widen as the charge fills and pulse over time.
 *
 * <p>{@link BeaconRenderer#m_112184_} tints the beams with the destruction
 * palette's hot and core colours.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public final class DracosisDetonationPillar {

    /** Animation time at which the beams reach full width. */
    private static final float FULL_CHARGE_SECONDS = 9.98F;
    private static final int HEIGHT = 320;

    private DracosisDetonationPillar() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing at this single stage keeps the beams to one pass per frame, over translucent
        // blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = event.getPartialTick();
        long gameTime = mc.f_91073_.m_46467_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        List<String> names = DracosisBossEntity.animationNames();
        ManaBurst.Palette pal = ManaBurst.DESTRUCTION_PALETTE;
        boolean drew = false;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof DracosisBossEntity d) || !d.m_6084_()) continue;
            int a = d.getAnimation();
            // The index is bounds-checked before lookup, so a negative or out-of-range value skips
            // the boss instead of throwing.
            if (a < 0 || a >= names.size() || !"Detonation Charge".equals(names.get(a))) continue;

            // Charge fraction from 0 to 1.
            float progress = Mth.m_14036_(d.getAnimationSeconds(partial) / FULL_CHARGE_SECONDS, 0.0F, 1.0F);
            // The sine swings the pulse between 0.88 and 1.12. With progress 0.5 and pulse 1.0,
            // width is 0.35 + 1.65 * 0.5 = 1.175, and at full charge it reaches 2.0 times the
            // pulse.
            float pulse = 1.0F + 0.12F * Mth.m_14031_((gameTime + partial) * 0.25F);
            float width = (0.35F + 1.65F * progress) * pulse;

            double x = Mth.m_14139_(partial, d.f_19854_, d.m_20185_());
            double y = Mth.m_14139_(partial, d.f_19855_, d.m_20186_());
            double z = Mth.m_14139_(partial, d.f_19856_, d.m_20189_());
            pose.m_85836_();
            // Coordinates are relative to the camera. The extra -0.5 on x and z offsets the beacon
            // renderer's own centring on a block, so the beam axis sits on the boss.
            pose.m_85837_(x - cam.f_82479_ - 0.5, y - cam.f_82480_, z - cam.f_82481_ - 0.5);
            // Inner beam in the hot colour, outer beam in the core colour that widens with the charge.
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F,
                gameTime, 0, HEIGHT, rgb(pal.hot()), width * 0.30F, width * 0.45F);
            // With progress 0.5 and pulse 1, the inner beam's two sizes are 0.353 and 0.529 and
            // this beam's are 0.529 and 1.175 * 0.9 = 1.058. Only this beam's last size grows with
            // progress beyond the shared width.
            BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1.0F,
                gameTime, 0, HEIGHT, rgb(pal.core()), width * 0.45F, width * (0.6F + 0.6F * progress));
            // The pop matches the push, so one boss's translation does not carry into the next
            // boss or later rendering.
            pose.m_85849_();
            drew = true;
        }
        // The batch is ended only on frames that queued a beam.
        if (drew) buffers.m_109911_();
    }

    /**
     * Copies the colour's three components into the array form the beam call takes.
     */
    private static float[] rgb(Vector3f c) {
        return new float[] {c.x(), c.y(), c.z()};
    }
}
