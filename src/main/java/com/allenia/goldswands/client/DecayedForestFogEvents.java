package com.allenia.goldswands.client;

import com.allenia.goldswands.worldgen.ModBiomes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Thickens terrain fog while the player is inside the Decayed Forest biome.
 *
 * Uses a gradual fade over about two seconds so walking in and out does not
 * cause an abrupt snap.
 *
 * Only terrain fog distances are modified here; sky fog is left untouched.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class DecayedForestFogEvents {

    private static final float NEAR_PLANE = 32f;
    private static final float FAR_PLANE  = 144f;

    // 40 ticks = two seconds
    private static final float FADE_TICKS = 40f;
    private static final float FADE_STEP  = 1f / FADE_TICKS;

    private static float fadeProgress = 0f;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean inBiome = player != null
                && mc.f_91073_ != null
                && mc.f_91073_.m_204166_(player.m_20183_()).m_203565_(ModBiomes.DECAYED_FOREST);

        fadeProgress = inBiome
                ? Math.min(1f, fadeProgress + FADE_STEP)
                : Math.max(0f, fadeProgress - FADE_STEP);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (fadeProgress <= 0f) return;

        // Only terrain fog is affected; sky fog is skipped.
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) return;

        float originalNear = event.getNearPlaneDistance();
        float originalFar  = event.getFarPlaneDistance();

        // Lerp each plane toward its thicker target so fog that is already thicker stays intact.
        float targetNear = Math.min(NEAR_PLANE, originalNear);
        float targetFar  = Math.min(FAR_PLANE,  originalFar);

        event.setNearPlaneDistance(lerp(originalNear, targetNear, fadeProgress));
        event.setFarPlaneDistance(lerp(originalFar,  targetFar,  fadeProgress));
        event.setCanceled(true);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
