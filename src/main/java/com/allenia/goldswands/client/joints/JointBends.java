/*
 * Lets a part carry a forward and a sideways bend in degrees. The static helpers cast any part to
 * this interface, so passing a part that lacks it throws ClassCastException.
 */
package com.allenia.goldswands.client.joints;

/** Per-part bend angles in degrees, forward and sideways. */
public interface JointBends {
	float goldswands$bendForward();
	float goldswands$bendSide();
	void goldswands$setBend(float forwardDeg, float sideDeg);

	/** Sets the bend on a part that implements this interface. */
	static void set(Object part, float forwardDeg, float sideDeg) {
		((JointBends) part).goldswands$setBend(forwardDeg, sideDeg);
	}

	static void clear(Object part) {
		((JointBends) part).goldswands$setBend(0.0F, 0.0F);
	}

	/** Alias of {@link #goldswands$setBend}. */
	default void setBend(float forwardDeg, float sideDeg) {
		goldswands$setBend(forwardDeg, sideDeg);
	}
}
