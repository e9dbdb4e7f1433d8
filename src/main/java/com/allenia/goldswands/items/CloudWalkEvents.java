/*
 * Tracks a timed Cloud Walk window for each player on the server, keeping the window's end and the
 * following cooldown's end as long values in the player's persisted data tag. start opens a window
 * and clears any cooldown. onPlayerTick checks each server player at the end of a tick, and once
 * the stored end is reached, finalizeWornOff removes the window and sets a cooldown. Each change
 * is sent to that player's client as a SyncCloudWalkStatePacket, which still reports active while
 * SoulBorrowedBuffs has a borrowed cloud_walk.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncCloudWalkStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class CloudWalkEvents {

    private static final String ACTIVE_END_TAG = "GoldswandsCloudWalkActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsCloudWalkCooldownEnd";
    private static final int DURATION_TICKS = 600;
    private static final int COOLDOWN_TICKS = 600;

    /** Start a new Cloud Walk window, clear any cooldown and tell the client. */
    public static void start(ServerLevel level, Player player) {
        // Only the duration goes through CursedSteelState.scaleDuration. If m_46467_ returns 1000
        // and scaleDuration yields 600, activeEnd is 1600. start never reads COOLDOWN_END_TAG, so
        // calling it during a cooldown still opens a window and wipes that cooldown.
        long activeEnd = level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS);

        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);

        // The client gets the new end together with a cooldown of 0.
        syncState(player, true, activeEnd, 0L);
        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_,
                player.m_5720_(),
                0.6f,
                1.6f
        );
    }

    /** True if this player has an active own Cloud Walk window right now. */
    public static boolean isActive(Player player, long now) {
        // The test is strictly less-than, so at the tick equal to the stored end the window
        // already counts as over, matching the >= test in onPlayerTick.
        return now < getPersisted(player).m_128454_(ACTIVE_END_TAG);
    }

    /** When this player's Cloud Walk cooldown ends (game time). */
    public static long getCooldownEnd(Player player) {
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    /** Wipe this player's Cloud Walk state (on death). */
    public static void clearOnDeath(Player player) {
        CompoundTag persisted = getPersisted(player);
        // When neither tag passes m_128441_, this returns without saving or syncing, so a death
        // with no Cloud Walk state sends no packet.
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !persisted.m_128441_(COOLDOWN_END_TAG)) return;

        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, 0L);
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        // Stays active on the client if the player is borrowing cloud_walk.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);

        // activeEnd is sent as 0 either way, so a borrowed cloud_walk shows as active with no own
        // end time.
        syncState(player, SoulBorrowedBuffs.has(player, "cloud_walk"), 0L, cooldownEnd);
    }

    /**
     * Sync the player's current Cloud Walk state, counting a borrowed
     * cloud_walk as active even without an own window.
     */
    public static void syncBorrowed(Player player) {
        CompoundTag persisted = getPersisted(player);
        long gameTime = player.m_9236_().m_46467_();
        // An own window needs the tag present and its end still ahead. A stale end is sent as 0
        // rather than as an active time.
        boolean own = persisted.m_128441_(ACTIVE_END_TAG)
                && gameTime < persisted.m_128454_(ACTIVE_END_TAG);
        boolean active = own || SoulBorrowedBuffs.has(player, "cloud_walk");
        syncState(player, active,
                own ? persisted.m_128454_(ACTIVE_END_TAG) : 0L,
                persisted.m_128454_(COOLDOWN_END_TAG));
    }

    private static void syncState(Player player, boolean active,
                                  long activeEnd, long cooldownEnd) {
        // Players that are not ServerPlayer instances get no packet.
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncCloudWalkStatePacket(active, activeEnd, cooldownEnd));
        }
    }

    private static CompoundTag getPersisted(Player player) {
        // getPersisted and savePersisted are used as a pair. Each change writes the sub-tag back
        // under Player.PERSISTED_NBT_TAG, so the edit lands in getPersistentData.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and the method returns early when m_5776_ is true for the
        // player's level, so each player is checked once per tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag persisted = getPersisted(player);
        // Players without ACTIVE_END_TAG exit here. Because finalizeWornOff removes that tag, it
        // runs once per window instead of on every later tick.
        if (!persisted.m_128441_(ACTIVE_END_TAG)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);
        if (level.m_46467_() >= activeEnd) {
            finalizeWornOff(level, player, persisted);
        }
    }
}
