/*
 * Polls the dragon-breath key each END client tick and turns every queued press into one server
 * packet. Which packet is sent depends on whether the player rides a TameDragon with no screen
 * open.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.network.DragonBreathPacket;
import com.allenia.goldswands.network.ManaDomainOpenPacket;
import com.allenia.goldswands.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side input for the dragon-breath key.
 * <p>
 * The key has two meanings: while a player rides a tamed dragon it asks the server to fire
 * the dragon's breath (see {@link ModKeyBindings#DRAGON_BREATH}); otherwise, while a mana
 * burst is charging, it sends a {@link ManaDomainOpenPacket}.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DragonBreathClient {

    private DragonBreathClient() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // only intercept keys when not typing in a screen (e.g. chat).
        boolean riding = mc.f_91074_ != null && mc.f_91080_ == null
                && mc.f_91074_.m_20202_() instanceof TameDragon;
        // Drains every click queued since the last tick, so several quick presses send several
        // packets; riding is read once before the loop.
        while (ModKeyBindings.DRAGON_BREATH.m_90859_()) {
            // A press that matches neither branch, such as one made with a screen open, is still
            // consumed and simply dropped.
            if (riding) {
                // the server handles the actual breath.
                ModNetwork.CHANNEL.sendToServer(new DragonBreathPacket());
            } else if (mc.f_91074_ != null && mc.f_91080_ == null && ManaBurstClientEvents.isCharging()) {
                // only while a mana burst is charging.
                ModNetwork.CHANNEL.sendToServer(new ManaDomainOpenPacket());
            }
        }
    }
}
