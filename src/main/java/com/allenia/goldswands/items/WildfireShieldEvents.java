/*
 * Handles the Wildfire Shield through three Forge events. A blocked hit ignites the attacker, and
 * burning damage taken or time spent in fire or lava lowers the shield's damage value. Holding it
 * in either hand refreshes hidden fire resistance each tick. Every path finds the shield through
 * findWildfireShield, which checks the main hand before the off hand.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.AbsorbedDamage;
import com.allenia.goldswands.spells.WaterSpellCastState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wildfire Shield behaviour: blocking sets attackers on fire, damage taken while
 * burning repairs the shield, and holding it grants fire resistance.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class WildfireShieldEvents {

    /**
     * Seconds of fire given to a blocked attacker.
     */
    private static final int IGNITE_SECONDS = 8;
    /**
     * Damage removed from the shield each second it regenerates.
     */
    private static final int PASSIVE_REGEN_PER_SECOND = 2;
    /**
     * 30 ticks, renewed every tick while held, so fire resistance lapses about 1.5 seconds after
     * the shield is put away.
     */
    private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;

    /**
     * A blocked hit ignites the attacker. While a water spell is being cast the
     * shield is disabled by the hit.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!(victim.m_21211_().m_41720_() instanceof WildfireShieldItem)) return;
        // All three checks must pass: a player, using a Wildfire Shield, currently blocking.
        if (!victim.m_21254_()) return;

        if (WaterSpellCastState.isActive()) {
            victim.m_36384_(true);
        }

        // This is the entity the damage source credits. Only living attackers can be ignited, so a
        // hit with no attacker entity ignites nothing.
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity living) {
            living.m_20254_(IGNITE_SECONDS);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only damage taken while the player is on fire counts.
        if (!player.m_6060_()) return;

        ItemStack shield = findWildfireShield(player);
        if (shield.m_41619_()) return;

        // The absorbed total is rounded. 3.6 gives 4 and lowers damage 10 to 6, while 0.4 rounds
        // to 0 and is ignored.
        int charge = Math.round(AbsorbedDamage.total(event));
        if (charge <= 0) return;

        // Damage taken while burning repairs the shield.
        shield.m_41721_(Math.max(0, shield.m_41773_() - charge));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Holding the shield in either hand grants fire resistance.
        if (!findWildfireShield(player).m_41619_()) {
            // This grant runs before the check below, so holding the shield by itself satisfies
            // the fire resistance requirement.
            ModEffectStacking.grant(player, "wildfire_shield_held_fire_resistance", new MobEffectInstance(
                MobEffects.f_19607_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
        }

        // Uses the player's tick counter, so regeneration runs on one tick in twenty.
        if (player.f_19797_ % 20 != 0) return; // once per second

        // Standing in lava or fire with fire resistance slowly repairs the shield.
        if (!player.m_21023_(MobEffects.f_19607_)) return;
        // Needs lava contact, or a fire-tagged block at the player's block position.
        if (!player.m_20077_() && !player.m_9236_().m_8055_(player.m_20183_()).m_204336_(BlockTags.f_13076_)) return;

        ItemStack shield = findWildfireShield(player);
        if (shield.m_41619_()) return;

        // Example: a shield at damage 7 drops to 5 after one second in lava.
        shield.m_41721_(Math.max(0, shield.m_41773_() - PASSIVE_REGEN_PER_SECOND));
    }

    /** Returns the shield from the main or off hand, or an empty stack. */
    private static ItemStack findWildfireShield(Player player) {
        ItemStack main = player.m_21205_();
        // If both hands hold a Wildfire Shield, the main-hand one is returned.
        if (main.m_41720_() instanceof WildfireShieldItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof WildfireShieldItem) return off;
        return ItemStack.f_41583_;
    }
}
