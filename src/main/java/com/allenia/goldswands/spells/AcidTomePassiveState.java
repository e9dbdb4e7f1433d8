package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Per-cast pass. Grants ACID_BURNS to whoever gets hit while a cast is in-progress. */
public final class AcidTomePassiveState {

    public static final String SOURCE_CAST = "acid_tome_passive_cast";
    public static final String SOURCE_GOLEM = "acid_tome_passive_golem";
    public static final String SOURCE_ZONE = "acid_tome_passive_zone";
    public static final String SOURCE_RAIN = "acid_tome_passive_rain";

    private static boolean active = false;
    private static final Set<UUID> GRANTED_THIS_CAST = new HashSet<>();

    public static void beginCast() {
        active = true;
        GRANTED_THIS_CAST.clear();
    }

    public static boolean isActiveThisCast() {
        return active;
    }

    public static void endCast() {
        active = false;
        GRANTED_THIS_CAST.clear();
    }

    /**
     * Apply ACID_BURNS to {@code target} if (a) we're inside a cast pass, and (b) we
     * haven't already granted to this target this cast (avoid stacking hits).
     */
    public static void grantTo(LivingEntity target) {
        if (!active) return;
        if (!GRANTED_THIS_CAST.add(target.m_20148_())) return;
        ModEffectStacking.grantPersistent(target, SOURCE_CAST,
                new MobEffectInstance(ModEffects.ACID_BURNS.get(), AcidTomePassiveEvents.DURATION_TICKS, AcidTomePassiveEvents.AMPLIFIER));
    }

    private AcidTomePassiveState() {}
}
