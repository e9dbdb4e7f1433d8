/*
 * Two listeners act on wearers: every player tick refills the air supply, and every incoming
 * attack of type DamageTypes.f_268722_ or f_268612_ is canceled.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Wearers keep a full air supply and ignore attacks of two damage types. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class WaterBreathingAmulet {

    private WaterBreathingAmulet() {
    }

    public static boolean isWearing(Player player) {
        return AmuletSlot.isWearing(player, ModItems.WATER_BREATHING_AMULET.get());
    }

    /** Top the air bar back up at the end of every tick. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs in the END phase on both sides, since there is no side check, and writes the air
        // only when it is below m_6062_.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (isWearing(player) && player.m_20146_() < player.m_6062_()) {
            player.m_20301_(player.m_6062_());
        }
    }

    /** Cancel attacks of the ignored damage types while the amulet is worn. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        // HIGH priority cancels these attacks before normal and lower-priority listeners;
        // listeners that receive canceled events, such as SerenityAmulet.onAttack, still see them.
        if (!(event.getEntity() instanceof Player player) || !isWearing(player)) {
            return;
        }
        DamageSource source = event.getSource();
        // Only these two damage types are blocked; every other source passes on to later
        // listeners.
        if (source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268612_)) {
            event.setCanceled(true);
        }
    }
}
