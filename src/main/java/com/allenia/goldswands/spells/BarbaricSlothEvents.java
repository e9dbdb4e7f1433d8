/*
 * Barbaric Sloth: the caster settles into a lazy, stubborn rest for up to DURATION_TICKS: slowed,
 * but regenerating and shrugging off half of all damage. Attacking anything ends the rest early.
 * The cooldown is twice as long as the rest lasted (clamped to MIN/MAX_COOLDOWN_TICKS) and counts
 * from its end; its end tick and length are kept in persisted data so BarbarianSpells can judge
 * readiness with the same length.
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
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BarbaricSlothEvents {

    private BarbaricSlothEvents() {}

    /** The rest lasts at most 30 seconds. */
    public static final int DURATION_TICKS = 600;
    /** Fallback length before the first rest, as listed in BarbarianSpells. */
    public static final int DEFAULT_COOLDOWN_TICKS = 600;
    private static final int MIN_COOLDOWN_TICKS = 200;
    private static final int MAX_COOLDOWN_TICKS = 1_200;
    private static final float DAMAGE_TAKEN_FACTOR = 0.5F;
    private static final String COOLDOWN_END_TAG = "GoldswandsBarbaricSlothCooldownEnd";
    private static final String COOLDOWN_LENGTH_TAG = "GoldswandsBarbaricSlothCooldownLength";

    /** Player UUID -> game tick the rest began. */
    private static final Map<UUID, Long> STARTED = new HashMap<>();

    public static void start(Player player) {
        STARTED.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    public static boolean isActive(Player player) {
        return STARTED.containsKey(player.m_20148_());
    }

    public static long getCooldownEnd(Player player) {
        return persisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    /** Length of the cooldown set by the last rest, or the default before any. */
    public static int getCooldownLength(Player player) {
        CompoundTag p = persisted(player);
        return p.m_128441_(COOLDOWN_LENGTH_TAG) ? p.m_128451_(COOLDOWN_LENGTH_TAG) : DEFAULT_COOLDOWN_TICKS;
    }

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void end(Player player) {
        Long started = STARTED.remove(player.m_20148_());
        if (started == null) return;
        long now = player.m_9236_().m_46467_();
        int length = (int) Math.max(MIN_COOLDOWN_TICKS, Math.min(MAX_COOLDOWN_TICKS, (now - started) * 2));
        CompoundTag forge = player.getPersistentData();
        CompoundTag p = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        p.m_128356_(COOLDOWN_END_TAG, now + length);
        p.m_128405_(COOLDOWN_LENGTH_TAG, length);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, p);
        ModEffectStacking.revoke(player, "barbaric_sloth_slowness", MobEffects.f_19597_);
        ModEffectStacking.revoke(player, "barbaric_sloth_regeneration", MobEffects.f_19605_);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Long started = STARTED.get(player.m_20148_());
        if (started == null) return;
        if (player.m_9236_().m_46467_() - started >= DURATION_TICKS) {
            end(player);
            return;
        }
        // Short effects refreshed during the rest, so they lapse right after it ends. Regeneration is
        // refreshed from the rest's first tick on only every 50 ticks, so it runs down past its heal ticks.
        ModEffectStacking.grant(player, "barbaric_sloth_slowness", new MobEffectInstance(MobEffects.f_19597_, 20, 1, true, false));
        if ((player.m_9236_().m_46467_() - started) % 50 == 1) {
            ModEffectStacking.grant(player, "barbaric_sloth_regeneration", new MobEffectInstance(MobEffects.f_19605_, 60, 1, true, false));
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && isActive(player)) {
            event.setAmount(event.getAmount() * DAMAGE_TAKEN_FACTOR);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) end(event.getEntity());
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
