/*
 * Intercepts deaths of players only: when FalseGodState yields a death charge, the death is
 * cancelled, health is set to 1, three source-keyed effects are granted, and a sound and an entity
 * event are sent from the player's level.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Death-charge interception: while False God is active, the first lethal hit is
 * cancelled, leaving the player at 1 health with recovery effects.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FalseGodEvents {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Non-players leave before the charge check, so they never spend a charge; a false return
        // lets the death proceed unchanged.
        if (!FalseGodState.tryConsumeDeathCharge(player)) return;

        // Cancelling alone leaves health at zero or below, so health is then reset to 1.0 to keep
        // the player alive.
        event.setCanceled(true);
        player.m_21153_(1.0f);

        // Source-keyed so repeated grants replace each other.
        ModEffectStacking.grant(player, "false_god_death_charge_regeneration",
                new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        ModEffectStacking.grant(player, "false_god_death_charge_absorption",
                new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        ModEffectStacking.grant(player, "false_god_death_charge_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, 800, 0));

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12513_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_9236_().m_7605_(player, (byte) 35);
    }
}
