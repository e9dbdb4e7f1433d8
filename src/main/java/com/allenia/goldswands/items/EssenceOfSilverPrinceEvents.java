/*
 * Sends the player's Essence of the Silver Prince state (armed flag, level, cooldown end and
 * corruption) to that player's client, and sends it again on each login so the client's view
 * matches the server-held state after joining.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncEssenceOfSilverPrinceStatePacket;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class EssenceOfSilverPrinceEvents {

    /**
     * Public so other code can push a resync after it changes the state. On a client-side player
     * it does nothing, because only a ServerPlayer can be a packet target.
     */
    public static void syncState(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SyncEssenceOfSilverPrinceStatePacket(
                        EssenceOfSilverPrinceState.isArmed(player),
                        EssenceOfSilverPrinceState.getLevel(player),
                        EssenceOfSilverPrinceState.getCooldownEnd(player),
                        EssenceOfSilverPrinceState.getCorruption(player)));
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        syncState(event.getEntity());
    }
}
