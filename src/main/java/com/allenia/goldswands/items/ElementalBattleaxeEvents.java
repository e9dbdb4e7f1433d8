/*
 * Forge event handlers tag anyone hit by a main-hand battleaxe with a persistent-data burn flag,
 * then drive that burn and the wielder's buffs from the living-tick event. onLivingHurt writes the
 * flag and the attacker's UUID, and onLivingTick later reads both to deal periodic damage credited
 * to that attacker. The only in-memory state is the per-player regen end tick. onLogoutForget
 * drops it, together with CastSpellBookSlotPacket's entry for the same UUID.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.CastSpellBookSlotPacket;
import com.allenia.goldswands.spells.AbsorbedDamage;
import com.allenia.goldswands.spells.ModDamageSources;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event hooks for the {@link ElementalBattleaxeItem} passives:
 * <ul>
 *   <li><b>Eternal Burn</b> — main-hand battleaxe hits tag the victim with a
 *       burn that keeps it on fire and deals periodic damage attributed to
 *       the wielder.</li>
 *   <li><b>Eternal Flame regen</b> — a direct melee hit on a mob already
 *       under Eternal Burn extends the wielder's Regeneration.</li>
 *   <li><b>Fire healing</b> — while wielded, a quarter of fire damage taken
 *       is healed back.</li>
 *   <li><b>Wield buffs</b> — Strength while wielded, Haste in water, and a
 *       small chance per tick of lightning under open sky in a thunderstorm.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ElementalBattleaxeEvents {

    /**
     * Boolean persistent-data flag; nothing here clears it except cureEternalBurn, so the burn
     * lasts until that is called.
     */
    private static final String BURNING_TAG = "GoldswandsBattleaxeBurning";
    /** Tag storing the wielder's UUID so scheduled Eternal Burn ticks can attribute damage to them. */
    private static final String BURN_OWNER_TAG = "GoldswandsBattleaxeBurnOwner";
    /**
     * Fire ticks are topped up to at least 400 on every hit and on every tick while tagged, so the
     * fire value never falls below that on a tagged entity.
     */
    private static final int VISUAL_FIRE_TICKS = 400;
    /**
     * Burn damage fires when the entity's f_19797_ counter is a multiple of 20, giving 1.0 damage
     * once per 20 ticks.
     */
    private static final int BURN_DAMAGE_INTERVAL_TICKS = 20;
    private static final float BURN_DAMAGE = 1.0F;
    private static final int ETERNAL_FLAME_REGEN_TICKS = 40;
    /**
     * Buffs are re-granted on every tick with this 30-tick duration.
     */
    private static final int BUFF_REFRESH_TICKS = 30;
    /**
     * This is about 1 in 6000 per qualifying tick, so on average one bolt per 6000 ticks spent
     * wielding under open sky in a storm.
     */
    private static final float LIGHTNING_ROD_CHANCE_PER_TICK = 0.00016666666F;
    /**
     * Tick at which each wielder's Eternal Flame regeneration is due to end, keyed by player UUID;
     * it lets extensions stack instead of restarting.
     */
    private static final Map<UUID, Long> ETERNAL_FLAME_REGEN_END = new HashMap<>();

    @SubscribeEvent
    public static void onLogoutForget(PlayerEvent.PlayerLoggedOutEvent event) {
        ETERNAL_FLAME_REGEN_END.remove(event.getEntity().m_20148_());
        CastSpellBookSlotPacket.forget(event.getEntity().m_20148_());
    }

    /**
     * True if either m_21205_ or m_21206_ holds the battleaxe. The fire heal and wield buffs use
     * this, while the hit tagging checks m_21205_ only.
     */
    private static boolean isWielding(Player player) {
        return player.m_21205_().m_41720_() instanceof ElementalBattleaxeItem
                || player.m_21206_().m_41720_() instanceof ElementalBattleaxeItem;
    }

    public static boolean hasEternalBurn(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(BURNING_TAG);
    }

    public static void cureEternalBurn(LivingEntity entity) {
        entity.getPersistentData().m_128473_(BURNING_TAG);
        entity.getPersistentData().m_128473_(BURN_OWNER_TAG);
    }

    // -------------------------------------------------------------------------
    // Per-hit wiring
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(player.m_21205_().m_41720_() instanceof ElementalBattleaxeItem)) return;
        LivingEntity victim = event.getEntity();
        // The reward runs before the flag is written, so it only pays out for victims already
        // burning from an earlier hit; the hit that first tags a mob gives no regen.
        rewardEternalFlameHit(player, victim, event.getSource());
        victim.getPersistentData().m_128379_(BURNING_TAG, true);
        // Each hit overwrites the owner, so the burn is credited to whichever wielder hit last.
        victim.getPersistentData().m_128362_(BURN_OWNER_TAG, player.m_20148_());
        victim.m_7311_(Math.max(victim.m_20094_(), VISUAL_FIRE_TICKS));
    }

    // Heals the wielder for a quarter of any fire damage taken.
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!isWielding(player)) return;
        // Only damage whose source carries DamageTypeTags.f_268725_ is healed. For example, 8
        // reported by AbsorbedDamage.total heals 2.
        if (!event.getSource().m_269533_(DamageTypeTags.f_268725_)) return;
        player.m_5634_(AbsorbedDamage.total(event) * 0.25F);
    }

    private static void rewardEternalFlameHit(Player player, LivingEntity victim, DamageSource source) {
        // Players never earn the reward as victims, and the victim must already carry the burn
        // flag.
        if (victim instanceof Player || !victim.getPersistentData().m_128471_(BURNING_TAG)) return;
        // m_7640_ must be the wielder itself and the source must be of type DamageTypes.f_268464_,
        // so hits routed through another entity earn nothing.
        if (source.m_7640_() != player || !source.m_276093_(DamageTypes.f_268464_)) return;

        long now = player.m_9236_().m_46467_();
        // Extensions stack from the later of now and the stored end. At now 1000 with a stored end
        // of 1030, the new end is 1070 and the effect lasts 70 ticks; with an expired end of 900,
        // it is 1040 and lasts 40.
        long end = Math.max(now, ETERNAL_FLAME_REGEN_END.getOrDefault(player.m_20148_(), 0L)) + ETERNAL_FLAME_REGEN_TICKS;
        ETERNAL_FLAME_REGEN_END.put(player.m_20148_(), end);
        // The duration passed is end minus now, so it covers the whole stacked extension rather
        // than only 40 ticks.
        ModEffectStacking.grant(player, "elemental_battleaxe_eternal_flame_regen",
                new MobEffectInstance(MobEffects.f_19605_, (int) (end - now), 0));
    }

    // -------------------------------------------------------------------------
    // Per-tick body effects
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        // All of the tick work runs only when m_5776_ is false.
        if (level.m_5776_()) return;

        // This part runs for any living entity carrying the flag, players included.
        if (entity.getPersistentData().m_128471_(BURNING_TAG)) {
            entity.m_7311_(Math.max(entity.m_20094_(), VISUAL_FIRE_TICKS));
            if (entity.f_19797_ % BURN_DAMAGE_INTERVAL_TICKS == 0) {
                Entity owner = null;
                // The owner is looked up by UUID on every damage tick. If the UUID is missing or
                // no such player is found, owner stays null and the damage is still dealt through
                // ModDamageSources.eternalFlame.
                if (entity.getPersistentData().m_128403_(BURN_OWNER_TAG) && level instanceof ServerLevel serverLevel) {
                    owner = serverLevel.m_46003_(entity.getPersistentData().m_128342_(BURN_OWNER_TAG));
                }
                DamageSource source = ModDamageSources.eternalFlame(level, owner);
                entity.m_6469_(source, BURN_DAMAGE);
            }
        }

        // Wield buffs apply only to ServerPlayer instances, after any burn on them has ticked.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!isWielding(player)) return;

        ModEffectStacking.grant(player, "elemental_battleaxe_strength", new MobEffectInstance(MobEffects.f_19600_, BUFF_REFRESH_TICKS, 0, true, false));
        if (player.m_20069_()) {
            ModEffectStacking.grant(player, "elemental_battleaxe_haste", new MobEffectInstance(MobEffects.f_19598_, BUFF_REFRESH_TICKS, 0, true, false));
        }
        // The random roll is drawn last, only once the weather and sky checks hold.
        if (level.m_46470_() && level.m_45527_(player.m_20183_()) && level.m_213780_().m_188501_() < LIGHTNING_ROD_CHANCE_PER_TICK) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            // m_20615_ may return null, in which case no bolt is spawned.
            if (bolt != null) {
                bolt.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                level.m_7967_(bolt);
            }
        }
    }

}
