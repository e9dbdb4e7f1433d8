/*
 * Turns the local player's movement keys into a forward, turn and rise value for one
 * FloatingCloudEntity; it does nothing when no local player exists.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.FloatingCloudEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client drive for the rideable {@link FloatingCloudEntity}: reads the local
 * player's movement keys and passes the steering input to the cloud.
 */
public final class FloatingCloudInput {
    private FloatingCloudInput() {}

    public static void steer(FloatingCloudEntity cloud) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        // Vanilla movement axes: forward/back throttle, left/right yaw spin, jump
        // = rise, sneak = descend.
        float forward = p.f_108618_.f_108568_ ? 1f : p.f_108618_.f_108569_ ? -0.5f : 0f;
        // Each of turn and rise is +1, -1 or 0; holding both opposing keys cancels to 0.
        float turn = (p.f_108618_.f_108571_ ? 1f : 0f) - (p.f_108618_.f_108570_ ? 1f : 0f);
        float rise = (p.f_108618_.f_108572_ ? 1f : 0f) - (mc.f_91066_.f_92090_.m_90857_() ? 1f : 0f);
        cloud.applyInput(forward, turn, rise);
    }
}
