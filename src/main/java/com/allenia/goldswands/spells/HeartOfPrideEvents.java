/*
 * Heart of Pride, in two steps. The paid cast arms it and opens a COUNT_TICKS counting phase in
 * which every wound the caster takes is counted instead of felt in full (DAMAGE_TAKEN_FACTOR).
 * Once counting is over the pride stays armed for ARMED_TICKS; a recast releases it, striking every
 * other living thing within RELEASE_RADIUS for the counted damage times RELEASE_MULTIPLIER. Left
 * unreleased it fades. Either way the cooldown counts from that moment. State lives in the static
 * PRIDE map by player UUID, the cooldown end in persisted data.
 */
package com.allenia.goldswands.spells;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class HeartOfPrideEvents {

    private HeartOfPrideEvents() {}

    /** 5 seconds of counting wounds. */
    public static final int COUNT_TICKS = 100;
    /** 30 seconds to release once counting is over. */
    public static final int ARMED_TICKS = 600;
    /** 2 minutes, counted from the release (same as BarbarianSpells). */
    public static final int COOLDOWN_TICKS = 2_400;
    private static final float DAMAGE_TAKEN_FACTOR = 0.5F;
    private static final float RELEASE_MULTIPLIER = 2.0F;
    private static final double RELEASE_RADIUS = 6.0;
    private static final String COOLDOWN_END_TAG = "GoldswandsHeartOfPrideCooldownEnd";

    /** An armed pride: when it was cast and the damage counted so far. */
    private static final class Pride {
        final long start;
        float counted;

        Pride(long start) {
            this.start = start;
        }
    }

    private static final Map<UUID, Pride> PRIDE = new HashMap<>();

    public static void start(Player player) {
        PRIDE.put(player.m_20148_(), new Pride(player.m_9236_().m_46467_()));
    }

    public static boolean isArmed(Player player) {
        return PRIDE.containsKey(player.m_20148_());
    }

    /** True during the counting phase right after the cast. */
    public static boolean isCounting(Player player) {
        Pride p = PRIDE.get(player.m_20148_());
        return p != null && player.m_9236_().m_46467_() - p.start < COUNT_TICKS;
    }

    public static long getCooldownEnd(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_(COOLDOWN_END_TAG);
    }

    /** Strikes everything around the caster with the counted damage, then starts the cooldown. */
    public static void release(ServerPlayer player, ServerLevel level) {
        Pride p = PRIDE.get(player.m_20148_());
        if (p == null) return;
        end(player);
        float damage = p.counted * RELEASE_MULTIPLIER;
        if (damage > 0) {
            for (LivingEntity e : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(RELEASE_RADIUS))) {
                if (e == player || !e.m_6084_() || e.m_20280_(player) > RELEASE_RADIUS * RELEASE_RADIUS) continue;
                e.m_6469_(ModDamageSources.spellSource(level, player), damage);
            }
        }
        level.m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(),
                3, 1.0, 0.5, 1.0, 0.0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11668_, player.m_5720_(), 1.0F, 0.8F);
    }

    private static void end(Player player) {
        if (PRIDE.remove(player.m_20148_()) == null) return;
        CompoundTag forge = player.getPersistentData();
        CompoundTag persisted = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, player.m_9236_().m_46467_() + COOLDOWN_TICKS);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Pride p = PRIDE.get(player.m_20148_());
        if (p != null && player.m_9236_().m_46467_() - p.start >= COUNT_TICKS + ARMED_TICKS) end(player);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player) || !isCounting(player)) return;
        PRIDE.get(player.m_20148_()).counted += event.getAmount();
        event.setAmount(event.getAmount() * DAMAGE_TAKEN_FACTOR);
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
