/*
 * Jitters camera pitch, yaw and roll for a set number of ticks after start. The jitter strength
 * fades linearly to zero between startTick and endTick, counted in the client level's game time. A
 * new shake replaces a running one only if it is at least as strong as what remains of the old
 * one.
 */
package com.allenia.goldswands.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side camera-shake effect applied via ComputeCameraAngles. */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CameraShakeClient {

    private CameraShakeClient() {}

    private static final Random R = new Random();

    /** Shake magnitude (degrees) and the absolute game tick at which it ends. */
    private static float strength;
    private static long endTick;
    /** The tick at which the current shake started (for fading). */
    private static long startTick;

    public static void start(float s, int ticks) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // The timing uses level game time, not frames, so a shake lasts the same number of ticks
        // at any frame rate.
        long now = level.m_46467_();
        // If an existing shake is stronger than the new one, keep the existing one.
        if (now < endTick && s < currentStrength(now)) return;
        strength = s;
        startTick = now;
        endTick = now + ticks;
    }

    private static float currentStrength(long now) {
        // Game time earlier than the start means a different level; the old shake no longer applies.
        if (now < startTick) endTick = now;
        if (now >= endTick) return 0f;
        // Linear fade from 1.0 at start to 0 at end.
        float frac = (float) (endTick - now) / Math.max(1, endTick - startTick);
        return strength * frac;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float s = currentStrength(level.m_46467_());
        if (s <= 0f) return;
        // Random jitter on all three axes, scaled by remaining strength.
        event.setPitch(event.getPitch() + (R.nextFloat() - 0.5f) * s);
        event.setYaw(event.getYaw() + (R.nextFloat() - 0.5f) * s);
        // Pitch and yaw offsets span ±s/2. Roll spans ±0.75·s, so roll shakes hardest.
        event.setRoll(event.getRoll() + (R.nextFloat() - 0.5f) * s * 1.5f);
    }
}
