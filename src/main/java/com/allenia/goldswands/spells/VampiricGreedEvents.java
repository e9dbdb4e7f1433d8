/*
 * Vampiric Greed: for DURATION_TICKS the caster drinks LIFESTEAL of the damage every melee hit
 * deals, and greed keeps what the body cannot hold: healing past full health becomes absorption,
 * up to MAX_ABSORPTION. The cooldown is kept on the wand by BarbarianSpells. The end tick is stored
 * in the player's persistent data.
 */
package com.allenia.goldswands.spells;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class VampiricGreedEvents {

    private VampiricGreedEvents() {}

    /** 15 seconds of greed. */
    public static final int DURATION_TICKS = 300;
    private static final float LIFESTEAL = 0.3F;
    private static final float MAX_ABSORPTION = 10.0F;
    private static final String END_TAG = "GoldswandsVampiricGreedEnd";

    public static void start(Player player) {
        player.getPersistentData().m_128356_(END_TAG, player.m_9236_().m_46467_() + DURATION_TICKS);
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128454_(END_TAG) > player.m_9236_().m_46467_();
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker) || event.getSource().m_7640_() != attacker) return;
        if (attacker.m_9236_().f_46443_ || !isActive(attacker)) return;
        float drink = event.getAmount() * LIFESTEAL;
        float room = attacker.m_21233_() - attacker.m_21223_();
        attacker.m_5634_(drink);
        if (drink > room) {
            attacker.m_7911_(Math.max(attacker.m_6103_(),
                    Math.min(MAX_ABSORPTION, attacker.m_6103_() + drink - Math.max(0.0F, room))));
        }
    }
}
