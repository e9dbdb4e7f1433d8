package com.allenia.goldswands.entity;

/**
 * Marker interface for the mod's boss entities.
 */
public interface IGoldsWandsBoss {
}
