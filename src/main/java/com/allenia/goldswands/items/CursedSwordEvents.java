/*
 * Turns a vanilla critical hit with the Cursed Sword into 30-damage strikes, then heals the
 * wielder. onCriticalHit sets the multiplier and records a pending crit keyed by the player.
 * onLivingHurt stores the target's absorption, and onLivingDamage consumes the entry and heals.
 * matchingCrit ties the three together by requiring the same target id and game tick.
 */
package com.allenia.goldswands.items;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles the Cursed Sword's critical hits.
 * <p>
 * A vanilla critical with the sword scales its 14 base damage to 30, and the wielder is healed by
 * the health and absorption the critical actually removed from the target.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class CursedSwordEvents {

    public static final float BASE_ATTACK_DAMAGE = 14f;
    public static final float CRIT_ATTACK_DAMAGE = 30f;
    /**
     * 30 divided by 14 is about 2.143, so a base hit of 14 becomes 30 in place of the vanilla
     * critical multiplier.
     */
    private static final float CRIT_DAMAGE_MODIFIER = CRIT_ATTACK_DAMAGE / BASE_ATTACK_DAMAGE;

    /** A vanilla critical by a player on a particular target in a given game tick. */
    private record PendingCrit(int targetId, long tick, float absorptionBefore) {}

    /**
     * There is one entry per player, so a newer crit replaces an unconsumed older one.
     */
    private static final Map<UUID, PendingCrit> PENDING_CRITS = new HashMap<>();

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();

        // Server side only
        if (player.m_9236_().f_46443_) return;

        if (!(player.m_21205_().m_41720_() instanceof CursedSwordItem)) return;

        // Only vanilla criticals are changed; crits forced by other handlers are left as they are.
        if (!event.isVanillaCritical()) return;

        event.setDamageModifier(CRIT_DAMAGE_MODIFIER);
        // -1 marks absorption as not yet recorded; onLivingHurt replaces it.
        PENDING_CRITS.put(player.m_20148_(), new PendingCrit(
                event.getTarget().m_19879_(), player.m_9236_().m_46467_(), -1f));
    }

    /**
     * Records the target's absorption before the critical's damage is applied, so absorbed
     * damage can count toward the heal.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        PendingCrit pending = matchingCrit(event.getSource().m_7639_(), target);
        if (pending == null) return;

        // Rewrites the entry with the absorption seen before the damage is applied, keeping the
        // same target and tick.
        PENDING_CRITS.put(event.getSource().m_7639_().m_20148_(), new PendingCrit(
                pending.targetId(), pending.tick(), target.m_6103_()));
    }

    /**
     * Heals the wielder by the damage the critical dealt: the final amount capped at the target's
     * health, plus any absorption lost since {@link #onLivingHurt}. Runs at lowest priority so
     * other handlers have already adjusted the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        PendingCrit pending = matchingCrit(event.getSource().m_7639_(), target);
        if (pending == null) return;
        // The entry is removed before healing, so a second damage event in the same tick cannot
        // heal again.
        PENDING_CRITS.remove(event.getSource().m_7639_().m_20148_());

        // Damage beyond the target's remaining health is not counted. A 30-point crit on a target
        // with 12 health heals 12.
        float health = Math.min(event.getAmount(), target.m_21223_());
        // Absorption that went from 8 to 0 adds 8. If the hurt handler never recorded a value
        // (still -1), the shield part is 0.
        float shield = pending.absorptionBefore() >= 0f
                ? Math.max(pending.absorptionBefore() - target.m_6103_(), 0f)
                : 0f;
        float healed = health + shield;
        // The cast holds because matchingCrit only returns an entry for a Player attacker.
        if (healed > 0f) ((Player) event.getSource().m_7639_()).m_5634_(healed);
    }

    private static PendingCrit matchingCrit(Entity attacker, LivingEntity target) {
        if (!(attacker instanceof Player player)) return null;
        if (target.m_9236_().f_46443_) return null;

        PendingCrit pending = PENDING_CRITS.get(player.m_20148_());
        if (pending == null) return null;
        if (pending.targetId() != target.m_19879_()) return null;
        // Entries from an earlier tick no longer match but are not removed; the next crit
        // overwrites them.
        if (pending.tick() != target.m_9236_().m_46467_()) return null;
        return pending;
    }
}
