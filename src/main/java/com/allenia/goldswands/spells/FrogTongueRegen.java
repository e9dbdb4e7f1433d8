/*
 * Keeps a count of regeneration stacks per entity in persistent data and grants regeneration whose
 * amplifier follows that count. addStack raises the count; any damage that gets through, or death,
 * clears it and revokes the grant. On login a stored count is granted again. Frog Lord entities
 * are also cleansed on every new stack and told when their stacks are broken by damage.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.FrogLordEntity;
import com.allenia.goldswands.items.ElementalBattleaxeEvents;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class FrogTongueRegen {
    /**
     * The count is read as an int; a missing tag reads as 0, so no stacks.
     */
    private static final String STACKS_TAG = "GoldswandsFrogTongueRegenStacks";
    /**
     * Source id under which the regeneration is granted and later revoked.
     */
    private static final String SOURCE = "frog_tongue_regeneration";

    private FrogTongueRegen() {
    }

    private static CompoundTag data(LivingEntity entity) {
        // players keep their stacks under the PlayerPersisted root
        if (entity instanceof Player) {
            CompoundTag root = entity.getPersistentData();
            // Creates the nested tag on first use so players always read and write inside it,
            // never at the root.
            if (!root.m_128441_("PlayerPersisted")) {
                root.m_128365_("PlayerPersisted", new CompoundTag());
            }
            return root.m_128469_("PlayerPersisted");
        }
        return entity.getPersistentData();
    }

    public static int stacks(LivingEntity entity) {
        return data(entity).m_128451_(STACKS_TAG);
    }

    public static void addStack(LivingEntity entity) {
        int stacks = stacks(entity) + 1;
        data(entity).m_128405_(STACKS_TAG, stacks);
        // The grant is replaced with the new level each time: 1 stack gives amplifier 0, 3 stacks
        // give amplifier 2.
        apply(entity, stacks);
        if (entity instanceof FrogLordEntity) {
            // the Frog Lord is also cleansed with every new stack
            cleanse(entity);
        }
    }

    /**
     * Strips every effect except regeneration, cures eternal burn and puts out fire.
     */
    private static void cleanse(LivingEntity entity) {
        // Loops over a copy so that clearing effects cannot disturb the iteration.
        for (MobEffectInstance effect : List.copyOf(entity.m_21220_())) {
            // Regeneration is kept so the stack granted just before this call survives the
            // cleanse.
            if (effect.m_19544_() != MobEffects.f_19605_) {
                ModEffectStacking.clearEffect(entity, effect.m_19544_());
            }
        }
        ElementalBattleaxeEvents.cureEternalBurn(entity);
        entity.m_20095_();
    }

    public static void clear(LivingEntity entity) {
        // With no stacks there is nothing stored or granted to remove.
        if (stacks(entity) <= 0) {
            return;
        }
        data(entity).m_128473_(STACKS_TAG);
        // Revokes only the regeneration granted under SOURCE.
        ModEffectStacking.revoke(entity, SOURCE, MobEffects.f_19605_);
    }

    private static void apply(LivingEntity entity, int stacks) {
        ModEffectStacking.grantPersistent(entity, SOURCE,
                new MobEffectInstance(MobEffects.f_19605_, -1, stacks - 1));
    }

    /**
     * Lowest priority, so this sees the damage after other handlers have had their turn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Returns early unless AbsorbedDamage.total reports a positive amount and the entity holds
        // stacks.
        if (entity.m_9236_().m_5776_() || AbsorbedDamage.total(event) <= 0.0F
                || stacks(entity) <= 0) {
            return;
        }
        // any damage that gets through ends the regeneration stacks
        clear(entity);
        // Notified only after the stacks are already cleared.
        if (entity instanceof FrogLordEntity dragon) {
            dragon.onTongueRegenBroken();
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            clear(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The stored count outlasts logging out, so login grants regeneration again at the saved
        // level.
        int stacks = stacks(event.getEntity());
        if (stacks > 0) {
            apply(event.getEntity(), stacks);
        }
    }
}
