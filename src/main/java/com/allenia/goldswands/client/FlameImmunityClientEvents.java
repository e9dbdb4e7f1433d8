/*
 * Hides the on-screen fire overlay for the local player while FlameImmunityClientData.active is
 * true.
 */
package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class FlameImmunityClientEvents {

    @SubscribeEvent
    public static void onBlockScreenEffect(RenderBlockScreenEffectEvent event) {
        if (event.getOverlayType() != RenderBlockScreenEffectEvent.OverlayType.FIRE) return;
        // Only the local player's own view is affected.
        if (event.getPlayer() != Minecraft.m_91087_().f_91074_) return;
        if (FlameImmunityClientData.active) event.setCanceled(true);
    }
}
