/*
 * Rolls arrow damage for a decayed skeleton from its own random source.
 */
package com.allenia.goldswands.entity;

public class DecayedSkeletonEvents {

    private static final int ARROW_DAMAGE_MIN = 1;
    private static final int ARROW_DAMAGE_MAX = 4;

    private DecayedSkeletonEvents() {
    }

    public static float rollArrowDamage(DecayedSkeletonEntity shooter) {
        // The bounded roll yields 0 to 3, so damage runs 1 to 4.
        return ARROW_DAMAGE_MIN + shooter.m_217043_().m_188503_(ARROW_DAMAGE_MAX);
    }
}
