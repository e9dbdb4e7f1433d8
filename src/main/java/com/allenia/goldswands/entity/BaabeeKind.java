package com.allenia.goldswands.entity;

/**
 * Shared marker for everything in the Baabee family — kin. Lets AI targeting
 * and other systems recognise kin via a single {@code instanceof}.
 */
public interface BaabeeKind {}
