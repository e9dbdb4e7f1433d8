/*
 * Plays the Sky Portal screen effect on the client each tick the player's hitbox touches a
 * SkyPortalBlock. The intensity field ramps from 0 by 0.0125 per tick, so it reaches full strength
 * after 80 ticks, and it falls back to 0 the moment the player leaves. While inside, each tick
 * stores the level's game time in SkyPortalBlock.lastClientInside and raises f_108589_ up to
 * intensity. Nothing happens while the game is paused, so the ramp also stops.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.skyrealm.SkyPortalBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the portal screen-distortion effect while the player stands inside a
 * Sky Portal block: plays the portal sound on entry and ramps the player's
 * portal-effect intensity up each client tick, resetting it once they leave.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyPortalDistortionEvents {
    private SkyPortalDistortionEvents() {}

    /** Current distortion strength, 0.0 (clear) .. 1.0 (full). */
    private static float intensity;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returning here leaves intensity unchanged, so the ramp carries on from the same value
        // afterwards.
        if (player == null || mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }

        if (!insideSkyPortal(player)) {
            // Reset the moment the player is out of the portal.
            intensity = 0.0F;
            return;
        }
        // Record the game time of the last tick spent inside a portal.
        SkyPortalBlock.lastClientInside = mc.f_91073_.m_46467_();

        // Entering with no portal effect yet: play the portal sound.
        if (intensity == 0.0F && player.f_108589_ == 0.0F) {
            // Plays once on entry. The random term gives a value from 0.8 to 1.2, and the fixed
            // 0.25 is passed with it.
            mc.m_91106_().m_120367_(SimpleSoundInstance
                    .m_119766_(SoundEvents.f_12288_,
                            player.m_217043_().m_188501_() * 0.4F + 0.8F, 0.25F));
        }

        // Ramp up by 0.0125 per tick to full strength.
        intensity = Math.min(1.0F, intensity + 0.0125F);
        // Only raise the player's portal-effect intensity, never lower it.
        if (player.f_108589_ < intensity) {
            // Values higher than intensity that are already in f_108589_ are kept, so this ramp
            // never weakens an effect that started elsewhere.
            player.f_108589_ = intensity;
        }
    }

    private static boolean insideSkyPortal(LocalPlayer player) {
        // Growing the box by 0.001 also counts blocks the hitbox only touches at a face.
        AABB box = player.m_20191_().m_82406_(0.001);
        // Visits every block position from the box's minimum corner to its maximum corner, and
        // returns at the first SkyPortalBlock found.
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (player.m_9236_().m_8055_(pos).m_60734_() instanceof SkyPortalBlock) {
                return true;
            }
        }
        return false;
    }
}
