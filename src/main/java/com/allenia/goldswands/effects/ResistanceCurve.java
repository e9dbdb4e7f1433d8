/*
 * Maps a resistance amplifier to a damage multiplier along a square-root curve: level 1 gives 0.8,
 * and levels of 255 and above give 0.
 */
package com.allenia.goldswands.effects;

public final class ResistanceCurve {

	public static final int FULL_IMMUNITY_LEVEL = 255;

	private ResistanceCurve() {}

	public static float damageMultiplier(int resistanceAmplifier) {
		// Negative amplifiers are treated as unsigned byte values
		int amplifier = resistanceAmplifier;
		// For example, -1 becomes 255, which is level 256 and full immunity. Level 128 gives a
		// reduction of about 0.766 and a multiplier of about 0.234.
		if (amplifier < 0) amplifier += 256;
		int level = amplifier + 1;
		if (level >= FULL_IMMUNITY_LEVEL) return 0.0F;
		double reduction = 0.20 + 0.80 * Math.sqrt((level - 1) / 254.0);
		return (float) Math.max(0.0, 1.0 - reduction);
	}
}
