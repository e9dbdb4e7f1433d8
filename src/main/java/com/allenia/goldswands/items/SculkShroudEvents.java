/*
 * Tracks a per-player timed ability inside the player's "PlayerPersisted" compound. start records
 * an active end tick and clears any cooldown. During the active phase, mob kills credited to the
 * player add to m_7911_ and count those added hearts under SHROUD_HEARTS_TAG. The end-phase player
 * tick starts the cooldown only once the active phase is over and those hearts are gone, and
 * isReady checks all three before a new start. Every change to the end ticks is sent to that
 * player with SyncSculkShroudStatePacket, and login resends the stored pair.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncSculkShroudStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SculkShroudEvents {
    // This ability stores per-player active/cooldown tick ends.
    // Invariant: cooldown starts only after the active phase reaches its own end tick.
    public static final int ACTIVE_TICKS = 1200; // 1 minute
    public static final int COOLDOWN_TICKS = 3600; // 3 minutes
    /**
     * Amount added per qualifying kill when the gamble is not armed.
     */
    private static final float HEART_ABSORPTION = 2.0F;

    private static final String ACTIVE_END_TAG = "GoldswandsSculkShroudActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsSculkShroudCooldownEnd";
    private static final String SHROUD_HEARTS_TAG = "GoldswandsSculkShroudHearts";

    /**
     * Caps the stored count at the current m_6103_ value, so hearts used up elsewhere stop
     * counting: stored 6 with m_6103_ at 2.5 returns 2.5 and stores 2.5. A result of 0 or less
     * removes the tag, and the compound is written back only when the cap changed something.
     */
    private static float shroudHearts(Player player) {
        CompoundTag persisted = getPersisted(player);
        float hearts = Math.min(persisted.m_128457_(SHROUD_HEARTS_TAG), player.m_6103_());
        if (hearts != persisted.m_128457_(SHROUD_HEARTS_TAG)) {
            if (hearts <= 0.0F) {
                persisted.m_128473_(SHROUD_HEARTS_TAG);
            } else {
                persisted.m_128350_(SHROUD_HEARTS_TAG, hearts);
            }
            savePersisted(player, persisted);
        }
        return hearts;
    }

    /**
     * Adds delta to the stored count and floors the result at 0. At 0 the tag is removed instead
     * of storing zero, so a stored 1 with delta -3 leaves no tag at all.
     */
    private static void addShroudHearts(Player player, float delta) {
        CompoundTag persisted = getPersisted(player);
        float hearts = Math.max(0.0F, persisted.m_128457_(SHROUD_HEARTS_TAG) + delta);
        if (hearts <= 0.0F) {
            persisted.m_128473_(SHROUD_HEARTS_TAG);
        } else {
            persisted.m_128350_(SHROUD_HEARTS_TAG, hearts);
        }
        savePersisted(player, persisted);
    }

    /**
     * Not ready while the active phase has not reached its end by CooldownSpeed.isReadyByEnd,
     * where a stored active end of 0 counts as never started. Also not ready while shroud hearts
     * remain. With m_128441_ false for the cooldown tag the player is ready at once; otherwise the
     * cooldown end decides.
     */
    public static boolean isReady(Player player, long now) {
        CompoundTag persisted = getPersisted(player);
        long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);
        if (activeEnd != 0 && !CooldownSpeed.isReadyByEnd(now, activeEnd, ACTIVE_TICKS)) {
            return false;
        }
        if (shroudHearts(player) > 0.0F) {
            return false;
        }
        if (!persisted.m_128441_(COOLDOWN_END_TAG)) {
            return true;
        }
        return CooldownSpeed.isReadyByEnd(now, persisted.m_128454_(COOLDOWN_END_TAG),
                COOLDOWN_TICKS);
    }

    /**
     * The active end is scaled by CursedSteelState.scaleDuration. The cooldown tag is removed
     * because onPlayerTick does nothing while that tag exists, so removing it lets a fresh
     * cooldown start after this phase. The client receives 0 as the cooldown end.
     */
    public static void start(Player player, long now) {
        long activeEnd = now + CursedSteelState.scaleDuration(ACTIVE_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        // Records whether GamblerTomeCastState was active at start; onLivingDeath reads this
        // through isSculkShroudArmed to choose the gamble branch.
        GamblerArmedState.markSculkShroud(player, GamblerTomeCastState.isActive(player));
        syncState(player, activeEnd, 0L);
    }

    private static void syncState(Player player, long activeEnd, long cooldownEnd) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new SyncSculkShroudStatePacket(activeEnd, cooldownEnd));
        }
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * Every writer in this class calls this after editing, putting the compound back under the
     * same key.
     */
    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            CompoundTag persisted = getPersisted(sp);
            syncState(sp, persisted.m_128454_(ACTIVE_END_TAG), persisted.m_128454_(COOLDOWN_END_TAG));
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A canceled death never feeds the shroud.
        if (event.isCanceled()) {
            return;
        }
        // Only mob kills credited to a player feed the shroud.
        if (!(event.getEntity() instanceof Mob))
            return;
        if (SpellKillCredit.killerOf(event) instanceof ServerPlayer player) {
            CompoundTag persisted = getPersisted(player);
            long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);
            long now = player.m_284548_().m_46467_();
            // Kills count only while the active phase is still running, by the same isReadyByEnd
            // test as isReady.
            if (activeEnd != 0 && !CooldownSpeed.isReadyByEnd(now, activeEnd,
                    ACTIVE_TICKS)) {
                if (GamblerArmedState.isSculkShroudArmed(player)) {
                    // A random boolean either adds 4 or takes 2, floored at 0, and is reported to
                    // GamblersFallacyState. The count changes by the actual difference, so a loss
                    // with 1 before leaves 0 and lowers the count by only 1.
                    boolean win = player.m_217043_().m_188499_();
                    GamblersFallacyState.reportGamble(player, win);
                    float delta = win ? 4.0F : -2.0F;
                    float before = player.m_6103_();
                    player.m_7911_(Math.max(0.0F, before + delta));
                    addShroudHearts(player, player.m_6103_() - before);
                } else {
                    // Adds 2 to m_7911_ and to the count, so both stay in step.
                    player.m_7911_(player.m_6103_() + HEART_ABSORPTION);
                    addShroudHearts(player, HEART_ABSORPTION);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase and on the server only.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag persisted = getPersisted(player);
        // Nothing to do before the first start, or while a cooldown is already recorded; this
        // keeps the cooldown from being restarted on every tick.
        if (!persisted.m_128441_(ACTIVE_END_TAG)) {
            return;
        }
        if (persisted.m_128441_(COOLDOWN_END_TAG)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        if (!CooldownSpeed.isReadyByEnd(now, persisted.m_128454_(ACTIVE_END_TAG),
                ACTIVE_TICKS)) {
            return;
        }

        // The cooldown waits until the shroud's absorption hearts are spent.
        if (shroudHearts(player) > 0.0F) {
            return;
        }

        // Unlike the active end, the cooldown length is the raw COOLDOWN_TICKS and is not passed
        // through scaleDuration.
        long cooldownEnd = now + COOLDOWN_TICKS;
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);
        syncState(player, persisted.m_128454_(ACTIVE_END_TAG), cooldownEnd);
    }
}
