/*
 * Checks every server player at the end of each tick. While the Wildfire Crown is in the head
 * slot, it awards the worn advancement and refreshes hidden fire resistance and resistance through
 * ModEffectStacking.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class WildfireCrownEvents {

    /**
     * 30 ticks, renewed every tick while worn, so the effects end within 1.5 seconds after the
     * crown comes off.
     */
    private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Client players are skipped, so effects and advancements are granted only on the server.
        if (!(event.player instanceof ServerPlayer player)) return;

        if (player.m_6844_(EquipmentSlot.HEAD).m_41720_() != ModItems.WILDFIRE_CROWN.get()) return;

        ModAdvancements.awardOnce(player, "crowned_in_cinders", "worn");
        // The flags true, false make the effect ambient with no particles; effect level 0 is the
        // first level.
        ModEffectStacking.grant(player, "wildfire_crown_fire_resistance", new MobEffectInstance(
            MobEffects.f_19607_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
        ModEffectStacking.grant(player, "wildfire_crown_resistance", new MobEffectInstance(
            MobEffects.f_19606_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
    }
}
