/*
 * Keeps a per-player on/off flag in persistent data. The server toggles it, plays a sound, and
 * pushes the new value to that player's client in a sync packet. The sync is repeated on login,
 * respawn and dimension change, so the client copy matches after each of those. clientActive is
 * the field meant for the client copy; nothing in this class writes to it.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.PlainsWalkerSyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class PlainsWalkerEvents {

    private static final String ACTIVE_TAG = "GoldswandsPlainsWalkerActive";

    private PlainsWalkerEvents() {
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    public static void toggle(ServerPlayer player) {
        // A missing tag reads as off, so the first toggle turns the flag on.
        boolean active = !isActive(player);
        player.getPersistentData().m_128379_(ACTIVE_TAG, active);
        sync(player);

        // The sound is picked from the new state, so turning on and turning off sound different.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                active ? SoundEvents.f_11852_ : SoundEvents.f_11897_,
                player.m_5720_(), 0.8F, 1.4F);
    }

    private static void sync(ServerPlayer player) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PlainsWalkerSyncPacket(isActive(player)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    public static volatile boolean clientActive = false;
}
