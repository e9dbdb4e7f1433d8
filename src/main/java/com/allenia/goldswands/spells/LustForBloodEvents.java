/*
 * Lust for Blood: for DURATION_TICKS every melee hit the caster lands feeds the lust, granting a
 * short burst of Speed and Haste whose level grows with consecutive hits (up to MAX_LEVEL) while
 * each hit heals LIFESTEAL of the damage dealt. endNow cuts it short. The cooldown counts from the
 * end. State lives in the static LUST map by player UUID, the cooldown end in persisted data.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class LustForBloodEvents {

    private LustForBloodEvents() {}

    /** 20 seconds of lust. */
    public static final int DURATION_TICKS = 400;
    /** 60 seconds, counted from the end (same as BarbarianSpells). */
    public static final int COOLDOWN_TICKS = 1_200;
    private static final float LIFESTEAL = 0.2F;
    /** Each hit's Speed and Haste last this long, so the lust fades between fights. */
    private static final int HIT_BUFF_TICKS = 60;
    /** Highest amplifier the hits build up to (III). */
    private static final int MAX_LEVEL = 2;
    private static final String COOLDOWN_END_TAG = "GoldswandsLustForBloodCooldownEnd";

    /** A running lust: its end tick, the hits in a row and the tick of the last hit. */
    private static final class Lust {
        final long end;
        int hits;
        long lastHit;

        Lust(long end) {
            this.end = end;
        }
    }

    private static final Map<UUID, Lust> LUST = new HashMap<>();

    public static void start(Player player) {
        LUST.put(player.m_20148_(), new Lust(player.m_9236_().m_46467_() + DURATION_TICKS));
    }

    public static boolean isActive(Player player) {
        return LUST.containsKey(player.m_20148_());
    }

    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_(COOLDOWN_END_TAG);
    }

    /** Ends the lust at once, with its buffs, and starts the cooldown. */
    public static void endNow(Player player) {
        if (LUST.remove(player.m_20148_()) == null) return;
        CompoundTag forge = player.getPersistentData();
        CompoundTag persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        ModEffectStacking.revoke(player, "lust_for_blood_speed", MobEffects.f_19596_);
        ModEffectStacking.revoke(player, "lust_for_blood_haste", MobEffects.f_19598_);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Lust l = LUST.get(player.m_20148_());
        if (l != null && player.m_9236_().m_46467_() >= l.end) endNow(player);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker) || event.getSource().m_7640_() != attacker) return;
        Lust l = LUST.get(attacker.m_20148_());
        if (l == null || attacker.m_9236_().f_46443_) return;
        long now = attacker.m_9236_().m_46467_();
        // A pause longer than one buff resets the run of hits.
        l.hits = now - l.lastHit <= HIT_BUFF_TICKS ? l.hits + 1 : 1;
        l.lastHit = now;
        int level = Math.min(MAX_LEVEL, l.hits - 1);
        ModEffectStacking.grant(attacker, "lust_for_blood_speed", new MobEffectInstance(MobEffects.f_19596_, HIT_BUFF_TICKS, level));
        ModEffectStacking.grant(attacker, "lust_for_blood_haste", new MobEffectInstance(MobEffects.f_19598_, HIT_BUFF_TICKS, level));
        attacker.m_5634_(event.getAmount() * LIFESTEAL);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) endNow(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        endNow(event.getEntity());
    }
}
