/*
 * Tells a spell whether a hit was lethal, counting a hit survived only by a Totem of Undying as
 * lethal too. lethalHit marks the victim's UUID as watched, applies the damage and checks whether
 * the entity is dead or dying or was recorded as having popped a totem. The totem listener feeds
 * that record through markPopped, which counts a pop only while the entity is watched. Both sets
 * are cleared in a finally block.
 */
package com.allenia.goldswands.spells;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Decides whether a damage hit was <b>lethal</b>, counting a hit that a Totem of Undying survived as lethal
 * too. A totem pop is seen through the {@link LivingUseTotemEvent}, which is raised on the same call stack as
 * the damage application: the damage call is wrapped in {@code WATCHING}, and a totem used by a watched
 * entity is recorded in {@code POPPED}.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class TotemPopTracker {

    /** Entities whose in-flight damage hit might pop a totem. */
    private static final Set<UUID> WATCHING = new HashSet<>();
    /** Entities that popped a totem during their watched hit. */
    private static final Set<UUID> POPPED = new HashSet<>();

    private TotemPopTracker() {
    }

    /**
     * Apply {@code source}/{@code amount} to {@code entity} and report whether the hit either left it dead or
     * dying, or was only survived by popping a totem.
     */
    public static boolean lethalHit(LivingEntity entity, DamageSource source, float amount) {
        UUID id = entity.m_20148_();
        WATCHING.add(id);
        try {
            entity.m_6469_(source, amount);
            // Dead or dying is checked first; a totem pop counts only if the use event fired
            // during the damage call just above.
            return entity.m_21224_() || POPPED.contains(id);
        } finally {
            // Clearing both sets even when damage throws means a later, unwatched hit cannot read
            // a stale pop.
            WATCHING.remove(id);
            POPPED.remove(id);
        }
    }

    /** Record that {@code entity} popped a totem, if its current hit is being watched. */
    public static void markPopped(LivingEntity entity) {
        // A totem used outside a lethalHit call is ignored.
        if (WATCHING.contains(entity.m_20148_())) {
            POPPED.add(entity.m_20148_());
        }
    }

    /** Marks the entity as popped whenever a totem is used. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseTotem(LivingUseTotemEvent event) {
        // Runs at the lowest priority, after other listeners. A listener that cancels the event
        // stops it from reaching this handler, which does not opt in to cancelled events, so a
        // cancelled totem use is not counted.
        markPopped(event.getEntity());
    }
}
