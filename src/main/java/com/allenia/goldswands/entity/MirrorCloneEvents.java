/*
 * Reduces damage from hits whose attacker is a MirrorCloneEntity or a Player flagged through the
 * goldswands_mirror_proxy persistent-data key.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class MirrorCloneEvents {
    private static final float DAMAGE_MULTIPLIER = 0.7F;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // A null attacker fails both instanceof tests and is left unscaled.
        boolean fromMirror = attacker instanceof MirrorCloneEntity
                || (attacker instanceof Player p && p.getPersistentData().m_128471_("goldswands_mirror_proxy"));
        if (fromMirror) {
            // For example, a 10-point hit becomes 7.
            event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
        }
    }
}
