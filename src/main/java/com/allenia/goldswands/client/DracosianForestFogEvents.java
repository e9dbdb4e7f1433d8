/*
 * Eases a denser fog in and out around the player while they stand in the Dracosian Forest biome,
 * or while a Dracosis with a live target is near. The client tick handler decides once per tick
 * whether that fog is wanted and moves the shared fadeProgress toward 1 or 0. The fog render
 * handler reads that value and blends the game's own near and far fog distances toward fixed
 * values, so the fog changes over 40 ticks instead of switching at once.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.DracosisEntity;
import com.allenia.goldswands.worldgen.ModBiomes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class DracosianForestFogEvents {
    private static final float NEAR_PLANE = 8.0F;
    private static final float FAR_PLANE = 32.0F;
    private static final float FADE_TICKS = 40.0F;
    private static final float FADE_STEP = 1.0F / FADE_TICKS;

    /**
     * Shared by the two handlers: only onClientTick writes it, once per tick, and onRenderFog
     * reads it every frame. At 0 the game's fog is left untouched, and at 1 the fixed planes are
     * used outright.
     */
    private static float fadeProgress = 0.0F;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires in both phases, so running only on END keeps the step to once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean inBiome = player != null
                && mc.f_91073_ != null
                && mc.f_91073_.m_204166_(player.m_20183_()).m_203565_(ModBiomes.DRACOSIAN_FOREST);

        // Boss fight: a Dracosis within 512 blocks of the player that has a live
        // target also brings in the fog.
        boolean bossActive = false;
        if (player != null && mc.f_91073_ != null) {
            // The box grows by 512 on every side, so the range test covers a cube around the
            // player rather than a sphere, and the loop stops at the first match.
            AABB range = player.m_20191_().m_82400_(512.0);
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e instanceof DracosisEntity d && d.m_20191_().m_82381_(range) && d.hasLiveTarget()) {
                    bossActive = true;
                    break;
                }
            }
        }

        boolean wantForestFog = inBiome || bossActive;
        fadeProgress = wantForestFog
                ? Math.min(1.0F, fadeProgress + FADE_STEP)
                : Math.max(0.0F, fadeProgress - FADE_STEP);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN &&
            event.getMode() != FogRenderer.FogMode.FOG_SKY) return;
        if (fadeProgress <= 0.0F) return;

        float originalNear = event.getNearPlaneDistance();
        float originalFar  = event.getFarPlaneDistance();

        event.setNearPlaneDistance(lerp(originalNear, NEAR_PLANE, fadeProgress));
        event.setFarPlaneDistance(lerp(originalFar,  FAR_PLANE,  fadeProgress));
        // Cancelling is what makes Forge apply the new distances. With fadeProgress 0.5 and an
        // original far plane of 192, the far plane becomes 192 + (32 - 192) * 0.5 = 112.
        event.setCanceled(true);
    }

    // Plain linear interpolation.
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
