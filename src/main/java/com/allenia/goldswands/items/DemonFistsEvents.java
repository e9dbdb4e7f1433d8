package com.allenia.goldswands.items;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncDemonFistsStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Demon Fists runtime buff lifecycle.
 *
 * Activation goes through {@link #start}. This class owns the timing: buff
 * duration, spell cooldown, persistence, and syncing state to the client so
 * the HUD knows when the state has worn off.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DemonFistsEvents {

    public static final int DURATION_TICKS = 2400;
    /** 3 minutes at 20 TPS. */
    private static final int COOLDOWN_TICKS = 60 * 60;

    /** Persisted tags inside the player "PlayerPersisted" NBT compound. */
    private static final String ACTIVE_END_TAG = "GoldswandsDemonFistsActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsDemonFistsCooldownEnd";

    /** True when the spell can fire again — active buff expired and cooldown ended. */
    public static boolean isReady(Player player, long gameTime) {
        CompoundTag persisted = getPersisted(player);
        if (persisted.m_128441_(ACTIVE_END_TAG)) return false;
        return com.allenia.goldswands.items.CooldownSpeed.isReadyByEnd(gameTime,
                persisted.m_128454_(COOLDOWN_END_TAG), COOLDOWN_TICKS);
    }

    /** Begins the active buff window. */
    public static void start(Player player, long gameTime) {
        long activeEnd = gameTime
            + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        // Clear any stale cooldown end; re-applied on wear-off.
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);

        syncState(player, true, activeEnd, 0L);
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);

        syncState(player, false, 0L, cooldownEnd);
    }

    private static void syncState(Player player, boolean active, long activeEnd, long cooldownEnd) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SyncDemonFistsStatePacket(active, activeEnd, cooldownEnd));
        }
    }

    // ── Persistence helpers ──────────────────────────────────────────────────

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    // ── Events ───────────────────────────────────────────────────────────────

    /** On login, push current buff/cooldown state so the HUD renders correctly. */
    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag persisted = getPersisted(sp);
        if (persisted.m_128441_(ACTIVE_END_TAG)) {
            syncState(sp, true, persisted.m_128454_(ACTIVE_END_TAG), 0L);
        } else {
            // Surface cooldown too so the HUD shows the remaining timer immediately.
            syncState(sp, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
        }
    }

    /** Wear-off detection. Ends the buff on the first tick at or past ACTIVE_END. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel serverLevel = player.m_284548_();

        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(ACTIVE_END_TAG)) return;

        long atTime = serverLevel.m_46467_();
        long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);
        if (atTime >= activeEnd) finalizeWornOff(serverLevel, player, persisted);
    }
}
