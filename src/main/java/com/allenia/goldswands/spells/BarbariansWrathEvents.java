/*
 * Barbarian's Wrath: for DURATION_TICKS the caster's melee hits deal double damage, while the
 * wrath eats at the caster's own health every second (the barbarians_wrath damage type) and the
 * client hides the health bar, so the caster fights blind to how close death is. It ends when the
 * time runs out, on death or logout, or when a totem pops to cheat death; the cooldown counts from
 * that end. The active end tick lives in ACTIVE by player UUID, the cooldown end in persisted data.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncBarbariansWrathPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BarbariansWrathEvents {

    private BarbariansWrathEvents() {}

    /** 30 seconds of wrath. */
    public static final int DURATION_TICKS = 600;
    /** 7 minutes, counted from the end of the wrath (same as BarbarianSpells). */
    public static final int COOLDOWN_TICKS = 8_400;
    private static final float MELEE_MULTIPLIER = 2.0F;
    /** Health the wrath burns every DRAIN_INTERVAL ticks. */
    private static final float DRAIN_DAMAGE = 1.0F;
    private static final int DRAIN_INTERVAL = 20;
    private static final String COOLDOWN_END_TAG = "GoldswandsBarbariansWrathCooldownEnd";

    /** Player UUID -> game tick the wrath ends. */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    /** This client's own wrath flag, set by SyncBarbariansWrathPacket. */
    private static volatile boolean clientActive;

    public static void start(Player player) {
        ACTIVE.put(player.m_20148_(), player.m_9236_().m_46467_() + DURATION_TICKS);
        sync(player, true);
    }

    public static boolean isActive(Player player) {
        Long end = ACTIVE.get(player.m_20148_());
        return end != null && player.m_9236_().m_46467_() < end;
    }

    /** Game tick the cooldown after the last wrath ends; 0 = never cast. */
    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_(COOLDOWN_END_TAG);
    }

    /** A popped totem breaks the wrath at once. */
    public static void onTotemPopped(LivingEntity entity) {
        if (entity instanceof Player player && ACTIVE.containsKey(player.m_20148_())) end(player);
    }

    public static boolean isClientActive() {
        return clientActive;
    }

    public static void setClientActive(boolean active) {
        clientActive = active;
    }

    private static void end(Player player) {
        if (ACTIVE.remove(player.m_20148_()) == null) return;
        CompoundTag forge = player.getPersistentData();
        CompoundTag persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        sync(player, false);
    }

    private static void sync(Player player, boolean active) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncBarbariansWrathPacket(active));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Long end = ACTIVE.get(player.m_20148_());
        if (end == null) return;
        long now = player.m_9236_().m_46467_();
        if (now >= end) {
            end(player);
        } else if ((end - now) % DRAIN_INTERVAL == 0) {
            player.m_6469_(ModDamageSources.barbariansWrath(player.m_9236_()), DRAIN_DAMAGE);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only the caster's own melee swing is doubled: the direct and causing entity are the caster.
        if (event.getSource().m_7639_() instanceof Player attacker
                && event.getSource().m_7640_() == attacker && isActive(attacker)) {
            event.setAmount(event.getAmount() * MELEE_MULTIPLIER);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) end(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        end(event.getEntity());
    }
}
