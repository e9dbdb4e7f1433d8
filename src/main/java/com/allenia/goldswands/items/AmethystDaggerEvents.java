/*
 * On a melee player-attack hit made with an Amethyst Dagger in the main hand, removes one random
 * effect from the target and heals the attacker's MageEntity.bodyOf entity. A target with no
 * effects ends the handler with no heal. Healing above maximum health goes into absorption.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AmethystDaggerEvents {
    /**
     * 2 health points equals one heart.
     */
    private static final float HEAL_PER_HIT = 2.0f; // one heart

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7640_() instanceof Player player)) return;
        // Only the player-attack damage type passes, so projectiles and other damage from the
        // player don't trigger this.
        if (!event.getSource().m_276093_(DamageTypes.f_268464_)) return; // player_attack, any item
        // Only the main-hand item is checked, even when another item made the hit.
        if (!(player.m_21205_().m_41720_() instanceof AmethystDaggerItem)) return;

        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        // Consume one random effect from the target; nothing happens if it has none.
        List<MobEffectInstance> effects = new ArrayList<>(target.m_21220_());
        if (effects.isEmpty()) return;
        MobEffectInstance taken = effects.get(target.m_217043_().m_188503_(effects.size()));
        // When m_267577_ is true the picked effect stays, but the heal still happens.
        if (!taken.m_267577_()) ModEffectStacking.clearEffect(target, taken.m_19544_());

        // Heal self (mage body), overflowing excess into absorption hearts.
        LivingEntity self = MageEntity.bodyOf(player);
        // Negative missing health is clamped to zero, so the heal is never negative.
        float missing = self.m_21233_() - self.m_21223_();
        float healed = Math.min(HEAL_PER_HIT, Math.max(0f, missing));
        if (healed > 0f) self.m_5634_(healed);
        // Example: max 20, health 19 heals 1 and adds 1 absorption; at full health the whole 2
        // goes to absorption.
        float overflow = HEAL_PER_HIT - healed;
        if (overflow > 0f) {
            self.m_7911_(self.m_6103_() + overflow);
        }
    }

}
