/*
 * Changes the damage that mod mobs take from spells while SpellDamageState reports a spell hit as
 * armed. Stonebirds take five times the damage. BaaGuards have the reduction from their resistance
 * effect divided back out. A second handler at LOWEST priority clears the flag after every hurt
 * event, so the flag covers one hit and the adjusting handler always reads it before it is
 * cleared.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ResistanceCurve;
import com.allenia.goldswands.spells.SpellDamageState;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class StonebirdCombatEvents {
    private static final float STONEBIRD_SPELL_FACTOR = 5.0F;

    @SubscribeEvent
    public static void onStonebirdHurt(LivingHurtEvent event) {
        boolean stonebird = event.getEntity() instanceof StonebirdEntity;
        if (!stonebird && !(event.getEntity() instanceof BaaGuardEntity)) return;
        if (!SpellDamageState.isArmed()) return;

        if (stonebird) {
            event.setAmount(event.getAmount() * STONEBIRD_SPELL_FACTOR);
            return;
        }

        // Undo the resistance reduction so spells hit with full force
        MobEffectInstance resistance = event.getEntity().m_21124_(MobEffects.f_19606_);
        if (resistance == null) return;

        // Dividing by the curve's multiplier reverses the reduction; with a multiplier of 0.4, an
        // 8 damage hit becomes 20. A zero or negative multiplier is skipped so the division never
        // blows up or flips the sign.
        float multiplier = ResistanceCurve.damageMultiplier(resistance.m_19564_());
        if (multiplier <= 0.0F) return;
        event.setAmount(event.getAmount() / multiplier);
    }

    /**
     * LOWEST priority makes this run after onStonebirdHurt, which needs the armed flag. This
     * listens to every living entity, not just the two mod mobs.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void consumeSpellDamageFlag(LivingHurtEvent event) {
        SpellDamageState.consume();
    }
}
