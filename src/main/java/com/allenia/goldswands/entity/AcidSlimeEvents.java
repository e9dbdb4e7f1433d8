/*
 * Forge event listener that reacts to entities being hurt and, when the source's m_7639_ entity is
 * an AcidSlimeEntity, hands the target an acid burns effect through ModEffectStacking.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidSlimeEvents {

    // Melee hits apply acid burns for 5 seconds
    private static final int MELEE_ACID_DURATION_TICKS = 100;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Any other source returns early, so the event itself is never changed or cancelled here.
        if (!(event.getSource().m_7639_() instanceof AcidSlimeEntity)) return;
        LivingEntity target = event.getEntity();
        // The effect lasts 100 ticks, which is 5 seconds at 20 ticks per second, with amplifier 0
        // (level I); grants carry the "acid_slime_melee" key.
        ModEffectStacking.grant(target, "acid_slime_melee",
                new MobEffectInstance(ModEffects.ACID_BURNS.get(), MELEE_ACID_DURATION_TICKS, 0));
    }
}
