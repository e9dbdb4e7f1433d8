package com.allenia.goldswands.spells;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Server-runtime state for Echoes of Deception: a 60-second mark on an entity during
 * which repeated casts of the same spell by that entity are counted.
 *
 * Tracking is in-memory. Mark expiry is checked lazily on read.
 */
public class EchoesOfDeceptionState {

    public static final int DURATION_TICKS = 60 * 20;

    private static final class Mark {
        final UUID ownerUUID;
        final long endTick;
        final Map<String, Integer> castCounts = new HashMap<>();

        Mark(UUID ownerUUID, long endTick) {
            this.ownerUUID = ownerUUID;
            this.endTick = endTick;
        }
    }

    private static final Map<UUID, Mark> ACTIVE = new HashMap<>();

    private EchoesOfDeceptionState() {}

    /** Mark a target for the next 60 seconds, owned by the player who cast the spell. */
    public static void mark(LivingEntity target, Player owner) {
        long endTick = target.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS);
        ACTIVE.put(target.m_20148_(), new Mark(owner.m_20148_(), endTick));
    }

    /** True if the entity is currently marked. Self-cleans on expiry. */
    public static boolean isMarked(LivingEntity entity) {
        Mark m = ACTIVE.get(entity.m_20148_());
        if (m == null) return false;
        if (entity.m_9236_().m_46467_() >= m.endTick) {
            ACTIVE.remove(entity.m_20148_());
            return false;
        }
        return true;
    }

    /**
     * Records a cast of {@code spellKey} by the marked {@code caster}. Returns how many
     * times that spell was already cast during the mark (0 if unmarked or expired).
     */
    public static int recordCast(LivingEntity caster, String spellKey) {
        Mark m = ACTIVE.get(caster.m_20148_());
        if (m == null) return 0;
        if (caster.m_9236_().m_46467_() >= m.endTick) {
            ACTIVE.remove(caster.m_20148_());
            return 0;
        }
        int count = m.castCounts.merge(spellKey, 1, Integer::sum);
        return Math.max(0, count - 1);
    }

    public static void clear(LivingEntity entity) {
        ACTIVE.remove(entity.m_20148_());
    }
}
