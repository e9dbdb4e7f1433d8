package com.allenia.goldswands.items;

/**
 * Echolocation Antler — an amulet that pulses every {@value #PULSE_INTERVAL_TICKS} ticks,
 * each pulse lasting {@value #GLOW_DURATION_TICKS} ticks and revealing blocks within
 * {@value #RADIUS} blocks of the wearer.
 */
public class EcholocationAntlerItem extends AmuletItem {

    /** Radius (in blocks) scanned around the player while the pulse is lit. */
    public static final int RADIUS = 64;

    /** Ticks between pulses. */
    public static final int PULSE_INTERVAL_TICKS = 100;

    /** Length of a pulse, in ticks. Slightly longer than the interval so pulses overlap. */
    public static final int GLOW_DURATION_TICKS = 110;
}
