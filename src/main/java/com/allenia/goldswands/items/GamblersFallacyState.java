/*
 * Keeps the Gambler's Fallacy state as four values in the player's persisted compound. After every
 * change it sends a sync packet to the owning client. Callers arm or disarm, report each gamble
 * result, and start the cooldown after a cast. isReady and getCooldownRemainingTicks read the
 * cooldown back through CooldownSpeed.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncGamblersFallacyStatePacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * State of the Gambler's Fallacy: armed flag, counter of lost gambles and
 * cast cooldown. All of it lives in the player's "PlayerPersisted" compound
 * and every change is synced to the client.
 */
public class GamblersFallacyState {
    private static final String ARMED_TAG = "GoldswandsGamblersFallacyArmed";
    private static final String COUNTER_TAG = "GoldswandsGamblersFallacyCounter";
    private static final String LAST_CAST_TAG = "GoldswandsGamblersFallacyLastCast";
    private static final String COOLDOWN_TAG = "GoldswandsGamblersFallacyCooldown";

    private GamblersFallacyState() {}

    /**
     * Reading a missing compound yields a new, detached one. That is why every writer calls save
     * to put it back before syncing.
     */
    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void save(Player player, CompoundTag tag) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, tag);
    }

    public static boolean isArmed(Player player) {
        return persisted(player).m_128471_(ARMED_TAG);
    }

    public static int getCounter(Player player) {
        return persisted(player).m_128451_(COUNTER_TAG);
    }

    /**
     * Arming and disarming both reset the loss counter to zero.
     */
    public static void arm(Player player) {
        CompoundTag tag = persisted(player);
        tag.m_128379_(ARMED_TAG, true);
        tag.m_128405_(COUNTER_TAG, 0);
        save(player, tag);
        syncState(player);
    }

    public static void disarm(Player player) {
        CompoundTag tag = persisted(player);
        tag.m_128379_(ARMED_TAG, false);
        tag.m_128405_(COUNTER_TAG, 0);
        save(player, tag);
        syncState(player);
    }

    /** Count one failed gamble. Does nothing unless the Fallacy is armed.
     *  With doubled spell power each loss counts double. */
    public static void reportGamble(Player player, boolean won) {
        if (won) return;
        CompoundTag tag = persisted(player);
        if (!tag.m_128471_(ARMED_TAG)) return;
        // Example: three losses count as 3, or as 6 while doubled spell power is active.
        int perLoss = CursedSteelArmorEvents.hasDoubledSpellPower(player) ? 2 : 1;
        tag.m_128405_(COUNTER_TAG, tag.m_128451_(COUNTER_TAG) + perLoss);
        save(player, tag);
        syncState(player);
    }

    public static boolean isReady(Player player, long gameTime) {
        CompoundTag tag = persisted(player);
        // A player who has never cast is always ready. The stored duration reads as 0 when absent.
        if (!tag.m_128441_(LAST_CAST_TAG)) return true;
        return CooldownSpeed.isReady(player, gameTime, tag.m_128454_(LAST_CAST_TAG), tag.m_128451_(COOLDOWN_TAG));
    }

    public static long getCooldownRemainingTicks(Player player, long gameTime) {
        CompoundTag tag = persisted(player);
        if (!tag.m_128441_(LAST_CAST_TAG)) return 0;
        return CooldownSpeed.remainingTicks(gameTime, tag.m_128454_(LAST_CAST_TAG), tag.m_128451_(COOLDOWN_TAG));
    }

    public static void startCooldown(Player player, long gameTime, int duration) {
        CompoundTag tag = persisted(player);
        // Stores the cast time and the unadjusted duration; readiness is worked out later from
        // these two.
        tag.m_128356_(LAST_CAST_TAG, gameTime);
        tag.m_128405_(COOLDOWN_TAG, duration);
        save(player, tag);
        syncState(player);
    }

    public static void syncState(Player player) {
        // Only a server player has a client to send to, so on the client side this does nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        CompoundTag tag = persisted(player);
        // The client gets an absolute ready time, the stored cast time plus the duration (e.g.
        // 1000 + 600 = 1600), or 0 when no cast is recorded.
        long readyAt = tag.m_128441_(LAST_CAST_TAG)
            ? tag.m_128454_(LAST_CAST_TAG) + tag.m_128451_(COOLDOWN_TAG) : 0;
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new SyncGamblersFallacyStatePacket(tag.m_128471_(ARMED_TAG), tag.m_128451_(COUNTER_TAG), readyAt));
    }
}
