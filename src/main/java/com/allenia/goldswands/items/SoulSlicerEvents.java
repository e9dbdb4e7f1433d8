/*
 * Adds the Soul Slicer's melee effects on the server. A direct hit by a living attacker holding a
 * SoulSlicerItem in its main hand either doubles the damage against one mob type or gives the
 * target the bleed effect.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class SoulSlicerEvents {
    private static final String BLEED_SOURCE = "soul_slicer_bleed";

    private SoulSlicerEvents() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        DamageSource source = event.getSource();
        // The direct entity and the causing entity must be the same living attacker, so hits
        // delivered through another entity are ignored. Only the two listed damage types pass, and
        // sources in the excluded tag are skipped.
        if (!(source.m_7640_() instanceof LivingEntity attacker)) return;
        if (source.m_7639_() != attacker) return;
        if (!source.m_276093_(DamageTypes.f_268464_) && !source.m_276093_(DamageTypes.f_268566_)) return;
        if (source.m_269533_(DamageTypeTags.f_268524_)) return;
        if (!(attacker.m_21205_().m_41720_() instanceof SoulSlicerItem)) return;

        if (target.m_6336_() == MobType.f_21641_) {
            // Example: a 7-damage hit on a target of the listed type becomes 14. Every other type
            // gets bleed at amplifier 0 instead.
            event.setAmount(event.getAmount() * 2.0f);
        } else {
            ModEffectStacking.grant(target, BLEED_SOURCE, new MobEffectInstance(ModEffects.BLEED.get(), -1, 0));
        }
    }
}
