/*
 * When the local player right-clicks with a teleportation wand and the wand screen is not already
 * open, sends a request for wand locations naming the hand used.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.client.screen.TeleportWandScreen;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.RequestTeleportWandLocationsPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class TeleportWandClientEvents {

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Returns for items that are not teleportation wands, and for the mechanical wand while
        // the entity's m_6144_() is true; && binds tighter than ||, so that second test only
        // applies to the mechanical kind.
        if (!(event.getItemStack().m_41720_() instanceof com.allenia.goldswands.items.TeleportationWandItem)
                || event.getItemStack().m_41720_() instanceof com.allenia.goldswands.items.MechanicalTeleportationWandItem && event.getEntity().m_6144_()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Only the client's own player may trigger the request, not another entity raising the
        // event.
        if (mc.f_91074_ == null || mc.f_91074_ != event.getEntity()) return;
        // No new request is sent while the wand screen is already showing.
        if (mc.f_91080_ instanceof TeleportWandScreen) return;
        ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandLocationsPacket(event.getHand()));
    }
}
