/*
 * Turns lethal damage into a survival on the server for entities that have the Soul Totem effect,
 * then notifies TotemPopTracker and BarbariansWrathEvents.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.BarbariansWrathEvents;
import com.allenia.goldswands.spells.TotemPopTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Soul Totem: while the effect is active, a lethal hit that doesn't bypass
 * invulnerability is cancelled and the health set to 1; all effects are
 * cleared and regeneration/absorption/fire resistance are granted, with the
 * totem-of-undying animation and sound.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SoulTotemEvents {
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_21023_(ModEffects.SOUL_TOTEM.get())) return;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // Lethal means the remaining health would be zero or less: health 4 taking 4 triggers,
        // while taking 3.5 does not.
        if (entity.m_21223_() - event.getAmount() > 0) return;

        // Cancelling discards the whole hit, and health is then set to exactly 1.
        event.setCanceled(true);
        entity.m_21153_(1.0f);
        // Clearing every effect also removes Soul Totem itself, so one effect instance saves from
        // one hit. The buffs are granted after the clear so that they survive it.
        entity.m_21219_();
        ModEffectStacking.grant(entity, "soul_totem_regeneration", new MobEffectInstance(MobEffects.f_19605_, 60 * 15, 1));
        ModEffectStacking.grant(entity, "soul_totem_absorption", new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        ModEffectStacking.grant(entity, "soul_totem_fire_resistance", new MobEffectInstance(MobEffects.f_19607_, 40 * 20, 0));
        // These notifications happen only when the totem actually triggers, never on damage that
        // is not lethal.
        TotemPopTracker.markPopped(entity);
        BarbariansWrathEvents.onTotemPopped(entity);

        level.m_7605_(entity, (byte) 35);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }
}
