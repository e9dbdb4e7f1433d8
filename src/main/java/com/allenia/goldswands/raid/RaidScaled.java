/*
 * Declares a getter and setter pair for an entity's float raid HP multiplier.
 */
package com.allenia.goldswands.raid;

/**
 * Access to an entity's raid HP multiplier.
 */
public interface RaidScaled {
    float goldswands$raidHpMult();

    void goldswands$setRaidHpMult(float mult);
}
