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
 * Pushes the FOG_TERRAIN near/far planes far out while the player is inside a Floating Islands
 * biome (any of the three keys in {@link ModBiomes}), so distant islands stay visible. The fog is
 * faded in/out at {@link #FADE_STEP} per client tick, completing in {@link #FADE_TICKS} ticks.
 * Other fog modes such as the sky are left untouched.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class FloatingIslandsFogEvents {

    private static final float CLEAR_NEAR_PLANE = 4096.0f;
    private static final float CLEAR_FAR_PLANE  = 8192.0f;
    private static final float FADE_TICKS       = 40.0f;
    private static final float FADE_STEP        = 0.025f;

    private static float fadeProgress = 0.0f;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean inIslands = player != null
                && mc.f_91073_ != null
                && (mc.f_91073_.m_204166_(player.m_20183_()).m_203565_(ModBiomes.FLOATING_ISLANDS)
                || mc.f_91073_.m_204166_(player.m_20183_()).m_203565_(ModBiomes.FLOATING_ISLANDS_HAVEN)
                || mc.f_91073_.m_204166_(player.m_20183_()).m_203565_(ModBiomes.FLOATING_ISLES));
        fadeProgress = inIslands
                ? Math.min(1.0f, fadeProgress + FADE_STEP)
                : Math.max(0.0f, fadeProgress - FADE_STEP);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (fadeProgress <= 0.0f) return;
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) return;
        float near = event.getNearPlaneDistance() + (CLEAR_NEAR_PLANE - event.getNearPlaneDistance()) * fadeProgress;
        float far  = event.getFarPlaneDistance()  + (CLEAR_FAR_PLANE  - event.getFarPlaneDistance())  * fadeProgress;
        event.setNearPlaneDistance(near);
        event.setFarPlaneDistance(far);
        event.setCanceled(true);
    }
}
