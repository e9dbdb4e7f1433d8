/*
 * Keeps, per living entity, the m_6103_ value read at the end of the hurt handlers, so a later
 * damage handler can add back the shield's share through absorbed and total.
 */
package com.allenia.goldswands.spells;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reports how much damage a shield absorbed before a {@link LivingDamageEvent}.
 *
 * A {@link LivingHurtEvent} handler with {@link EventPriority#LOWEST} snapshots
 * the {@link LivingEntity#m_6103_() absorption} the entity carried into the
 * pipeline; by damage time the shield has been consumed, so the difference is
 * the absorbed share.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AbsorbedDamage {
    /**
     * Weak keys let the map drop entities that are otherwise unreachable; nothing here removes
     * entries, and each hurt event overwrites the entry for its target.
     */
    private static final Map<LivingEntity, Float> BEFORE = new WeakHashMap<>();

    private AbsorbedDamage() {
    }

    /**
     * Lowest priority runs after every higher-priority hurt handler, so the snapshot is the last
     * reading before damage is applied.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        BEFORE.put(target, target.m_6103_());
    }

    /** Absorption consumed by the current damage event, or 0 if none was snapshotted. */
    public static float absorbed(LivingEntity target) {
        Float before = BEFORE.get(target);
        if (before == null) return 0f;
        // Clamped at zero: 6 before and 2 now gives 4, while 2 before and 6 now gives 0.
        return Math.max(0f, before - target.m_6103_());
    }

    /** Total damage that hit the target this event, shield included. */
    public static float total(LivingDamageEvent event) {
        return event.getAmount() + absorbed(event.getEntity());
    }
}
