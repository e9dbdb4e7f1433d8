package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.ManaiteSpearEntity;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncLongQuietStatePacket;
import com.allenia.goldswands.spells.LongQuietState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Long Quiet handlers. While armed ({@link LongQuietState#isArmed}), an attack on another
 * entity ({@link #onAttack}) or a hit with the player's own physical arrow
 * ({@link #onDealDamage}) deals 5% more damage per stack and breaks the quiet. Damage the
 * player takes is reduced by 1% per stack ({@link #onTakeDamage}), and stacks slowly heal
 * the player ({@link #healTick}).
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class LongQuietEvents {

    /** How often (ticks) healing and stack syncing run. */
    private static final int HEAL_INTERVAL_TICKS = 20;

    private LongQuietEvents() {}

    /**
     * A pending damage multiplier stored by {@link #onAttack} and applied by
     * {@link #onDealDamage}. It is removed on the player's next outgoing hurt event either way,
     * and only applied when that hit lands on the same target in the same tick.
     */
    private record PendingBonus(int targetId, float multiplier, long tick) {}
    private static final Map<UUID, PendingBonus> PENDING = new HashMap<>();

    /** Persistent-data key holding the stack count last sent to the client, so
     * {@link #onPlayerTick} only resyncs when it changed. */
    private static final String TAG_LAST_SYNCED = "goldswands_long_quiet_synced_stacks";

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (event.getTarget() == player) return; // never yourself
        if (!LongQuietState.isArmed(player)) return;

        long now = player.m_9236_().m_46467_();
        int stacks = LongQuietState.effectiveStacks(player);
        if (stacks > 0) {
            PENDING.put(player.m_20148_(),
                    new PendingBonus(event.getTarget().m_19879_(), 1.0f + stacks * 0.05f, now));
        }
        // attacking breaks Long Quiet
        LongQuietState.breakQuiet(player, now);
        syncState(player);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDealDamage(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        PendingBonus pending = PENDING.remove(player.m_20148_());
        if (pending == null) {
            // no pending attack bonus: the player's own physical arrow still gets the bonus
            // and breaks the quiet
            if (isPhysicalProjectile(event, player)) {
                long now = player.m_9236_().m_46467_();
                int stacks = LongQuietState.effectiveStacks(player);
                float boosted = event.getAmount() * (1.0f + stacks * 0.05f);
                if (stacks > 0) event.setAmount(boosted);
                LongQuietState.breakQuiet(player, now);
                syncState(player);
            }
            return;
        }
        // spent either way — only applied when this hit is the same target the
        // player attacked this same tick
        if (pending.targetId() != event.getEntity().m_19879_()) return;
        if (pending.tick() != player.m_9236_().m_46467_()) return; // expired/stale — never misapply
        event.setAmount(event.getAmount() * pending.multiplier());
    }

    /** Whether Long Quiet is armed and this hurt event is {@code player}'s own physical arrow —
     * not a Mana Spear ({@link ManaiteSpearEntity}, a subclass of AbstractArrow, so it needs an
     * explicit exclusion here), and not the player hitting themselves. */
    private static boolean isPhysicalProjectile(LivingHurtEvent event, Player player) {
        if (!LongQuietState.isArmed(player)) return false;
        if (event.getEntity() == player) return false;
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return false;
        if (arrow.m_19749_() != player) return false;
        if (arrow instanceof ManaiteSpearEntity) return false;
        return true;
    }

    /** Reduces damage the player takes by 1% per stack; at 100 stacks or more the hit is
     * cancelled. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTakeDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        int stacks = LongQuietState.effectiveStacks(player);
        if (stacks <= 0) return;
        float reduction = stacks * 0.01f;
        if (reduction >= 1.0f) {
            event.setCanceled(true);
            return;
        }
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        boolean armed = LongQuietState.isArmed(player);
        // stacks still heal after disarming
        if (!armed && LongQuietState.effectiveStacks(player) <= 0) return;
        // the quiet itself only advances while armed
        if (armed) LongQuietState.tickQuiet(player);
        long now = player.m_9236_().m_46467_();

        int stacks = LongQuietState.getStacks(player);
        if (now % HEAL_INTERVAL_TICKS == 0) {
            if (armed && stacks != lastSyncedStacks(player)) {
                setLastSyncedStacks(player, stacks);
                syncState(player); // stack count changed since last sync — client displays it live
            }
            healTick(player, LongQuietState.effectiveStacks(player));
        }
    }

    /** Banks {@code stacks * 2 / 60} HP per call and heals once the bank reaches 0.05 HP.
     * At full health the bank is cleared instead. */
    private static void healTick(ServerPlayer player, int stacks) {
        if (stacks <= 0) return;

        // Already at full health — the banked amount is discarded, not held in reserve.
        if (player.m_21223_() >= player.m_21233_()) {
            LongQuietState.setHealCarry(player, 0f);
            return;
        }

        float perSecond = stacks * 2.0f / 60.0f;
        float carry = LongQuietState.healCarry(player) + perSecond;
        if (carry >= 0.05f) {
            player.m_5634_(carry);
            carry = 0f;
        }
        LongQuietState.setHealCarry(player, carry);
    }

    /** Persistent-data accessors for the last synced stack count. */
    private static int lastSyncedStacks(Player player) {
        return player.getPersistentData().m_128451_(TAG_LAST_SYNCED);
    }

    private static void setLastSyncedStacks(Player player, int stacks) {
        player.getPersistentData().m_128405_(TAG_LAST_SYNCED, stacks);
    }

    /** Pushes current client-visible state (armed + stacks + cooldown end) to the player. */
    public static void syncState(Player player) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncLongQuietStatePacket(
                            LongQuietState.isArmed(player),
                            LongQuietState.getStacks(player),
                            LongQuietState.getCooldownEnd(player)));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        syncState(event.getEntity());
    }

    /** Whether the entity is a player with Long Quiet armed. */
    public static boolean isQuietHolding(LivingEntity entity) {
        return entity instanceof Player player && LongQuietState.isArmed(player);
    }
}
