package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the player from dropping below a floor Y while Cloud Walk is active,
 * so they can walk freely on X/Z like on invisible solid clouds. The floor
 * starts at the height where Cloud Walk became active, tracks the player's
 * highest reached position and only ever moves up.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class CloudWalkClientEvents {

    private static double floorY = Double.NaN;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        if (!CloudWalkClientData.active) {
            floorY = Double.NaN;
            return;
        }

        if (Double.isNaN(floorY)) {
            floorY = player.m_20186_();
        }

        if (player.m_20186_() < floorY) {
            // Clamp up to the floor — can't drop below it.
            player.m_6034_(player.m_20185_(), floorY, player.m_20189_());
            Vec3 vel = player.m_20184_();
            player.m_20334_(vel.f_82479_, Math.max(0.0, vel.f_82480_), vel.f_82481_);
            // Mark as grounded so the player can jump off the floor.
            player.m_6853_(true);
            player.f_19789_ = 0.0f;
        } else if (player.m_20186_() > floorY) {
            // Jumped higher (or walked up a slope) — raise the floor to match.
            floorY = player.m_20186_();
        }
    }
}
