/*
 * Blood Bath: a kill streak. Casting opens a STREAK_WINDOW_TICKS window; every kill credited to
 * the caster inside it heals HEAL_PER_KILL, adds one to the streak and reopens the window, and each
 * streak kill adds DAMAGE_PER_KILL to the caster's melee damage. When a window passes without a
 * kill (or breakStreak is called, or the caster dies or logs out) the streak breaks and the
 * cooldown starts from that moment. Streaks live in the static STREAKS map by player UUID.
 */
package com.allenia.goldswands.spells;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BloodBathEvents {

    private BloodBathEvents() {}

    /** 10 seconds to make each next kill. */
    public static final int STREAK_WINDOW_TICKS = 200;
    /** 3 minutes, counted from the end of the streak (same as BarbarianSpells). */
    public static final int COOLDOWN_TICKS = 3_600;
    private static final float HEAL_PER_KILL = 4.0F;
    private static final float DAMAGE_PER_KILL = 0.15F;
    private static final String COOLDOWN_END_TAG = "GoldswandsBloodBathCooldownEnd";

    /** A running streak: kills so far and the tick the current window closes. */
    private static final class Streak {
        int kills;
        long windowEnd;
    }

    private static final Map<UUID, Streak> STREAKS = new HashMap<>();

    public static void start(Player player) {
        Streak s = new Streak();
        s.windowEnd = player.m_9236_().m_46467_() + STREAK_WINDOW_TICKS;
        STREAKS.put(player.m_20148_(), s);
    }

    public static boolean isActive(Player player) {
        return STREAKS.containsKey(player.m_20148_());
    }

    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_(COOLDOWN_END_TAG);
    }

    /** Ends the streak now and starts the cooldown. */
    public static void breakStreak(Player player) {
        if (STREAKS.remove(player.m_20148_()) == null) return;
        CompoundTag forge = player.getPersistentData();
        CompoundTag persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Streak s = STREAKS.get(player.m_20148_());
        if (s != null && player.m_9236_().m_46467_() >= s.windowEnd) breakStreak(player);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player dead) breakStreak(dead);
        Player killer = SpellKillCredit.killerOf(event);
        if (killer == null || killer == event.getEntity()) return;
        Streak s = STREAKS.get(killer.m_20148_());
        if (s == null) return;
        s.kills++;
        s.windowEnd = killer.m_9236_().m_46467_() + STREAK_WINDOW_TICKS;
        killer.m_5634_(HEAL_PER_KILL);
        if (killer.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123798_, killer.m_20185_(), killer.m_20227_(0.5), killer.m_20189_(),
                    10, 0.4, 0.6, 0.4, 0.0);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker) || event.getSource().m_7640_() != attacker) return;
        Streak s = STREAKS.get(attacker.m_20148_());
        if (s != null && s.kills > 0) event.setAmount(event.getAmount() * (1.0F + DAMAGE_PER_KILL * s.kills));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        breakStreak(event.getEntity());
    }
}
