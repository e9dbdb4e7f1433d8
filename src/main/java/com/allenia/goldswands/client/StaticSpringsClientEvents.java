/*
 * On the client, a left click into empty air sends a discharge request to the server, but only
 * while the shared StaticSpringsClientData state is both armed and at a positive level. Nothing is
 * changed locally; the packet carries no data.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.RequestStaticSpringsDischargePacket;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class StaticSpringsClientEvents {

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // A level of zero or below counts as not ready even when armed, so both checks must pass
        // before a packet goes out.
        if (!StaticSpringsClientData.armed || StaticSpringsClientData.level <= 0) return;
        ModNetwork.CHANNEL.sendToServer(new RequestStaticSpringsDischargePacket());
    }
}
