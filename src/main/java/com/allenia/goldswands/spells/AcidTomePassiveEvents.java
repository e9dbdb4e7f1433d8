package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies Acid Burn on hurt:
 * - during a cast pass, to each entity hit (once per cast);
 * - when the attacker carries the acid-blessed tag, to the hurt entity.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidTomePassiveEvents {

    public static final int DURATION_TICKS = 140;
    public static final int AMPLIFIER = 0;
    public static final String ACID_BLESSED_TAG = "GoldswandsAcidTomeBlessed";

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        AcidTomePassiveState.grantTo(event.getEntity());

        if (isAcidBlessedAttacker(event)) {
            ModEffectStacking.grantPersistent(event.getEntity(), AcidTomePassiveState.SOURCE_GOLEM,
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), DURATION_TICKS, AMPLIFIER));
        }
    }

    private static boolean isAcidBlessedAttacker(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        return attacker != null && attacker.getPersistentData().m_128471_(ACID_BLESSED_TAG);
    }
}
