/*
 * Tracks a Flame Immunity window and the cooldown after it in the player's persisted tag, and
 * mirrors each change to the client. start stores an active end, drops any cooldown, syncs, then
 * grants Fire Resistance. The server-side end-of-tick handler checks the active end, and once it
 * is reached finalizeWornOff swaps it for a cooldown end and syncs again. clearOnDeath removes
 * both keys, while isActive and getCooldownEnd read the stored times for callers to compare with
 * the current game time.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncFlameImmunityStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Tick handler for Flame Immunity.
 * Activation applies Fire Resistance and stores the active end time in persisted NBT.
 * When the window wears off a cooldown end time is stored instead. Both are synced to the client.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FlameImmunityEvents {

    private static final String ACTIVE_END_TAG = "GoldswandsFlameImmunityActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsFlameImmunityCooldownEnd";
    /**
     * 150 seconds at 20 ticks per second is 3000 ticks. The effect uses this raw value, while the
     * stored end uses the scaled one.
     */
    private static final int DURATION_TICKS = 150 * 20; // 2.5 minutes
    /**
     * 3600 ticks is three minutes at 20 ticks per second. Unlike the duration, it is not scaled.
     */
    private static final int COOLDOWN_TICKS = 3600;

    public static void start(ServerLevel level, Player player) {
        long activeEnd   = level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        // A new cast removes any leftover cooldown, matching the zero cooldown end sent to the
        // client.
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, true, activeEnd, 0L);
        ModEffectStacking.grant(player, "flame_immunity_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, DURATION_TICKS, 0, false, false));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, player.m_5720_(), 0.6f, 1.0f);
    }

    public static boolean isActive(Player player, long now) {
        // A missing key reads as 0, so with no stored window this is false for any non-negative
        // time.
        return now < getPersisted(player).m_128454_(ACTIVE_END_TAG);
    }

    public static long getCooldownEnd(Player player) {
        // Returns 0 when no cooldown is stored. Nothing here removes the key once the cooldown
        // passes, so callers compare it with the current time.
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    /** Call on player death to clear both active and cooldown windows. */
    public static void clearOnDeath(Player player) {
        CompoundTag persisted = getPersisted(player);
        // Skips the save and the packet when neither key exists.
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !persisted.m_128441_(COOLDOWN_END_TAG)) return;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, 0L);
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        // Example: wearing off at game time 5000 gives a cooldown end of 8600.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    private static void syncState(Player player, boolean active, long activeEnd, long cooldownEnd) {
        if (!(player instanceof ServerPlayer sp)) return;
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SyncFlameImmunityStatePacket(active, activeEnd, cooldownEnd));
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag persisted = getPersisted(player);
        // Only an active window is checked each tick; the cooldown needs no ticking because
        // callers compare its end time with the current time.
        if (!persisted.m_128441_(ACTIVE_END_TAG)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);

        // Fire Resistance self-expires; just finalize state once it's gone.
        if (now >= activeEnd) {
            finalizeWornOff(level, player, persisted);
        }
    }
}
