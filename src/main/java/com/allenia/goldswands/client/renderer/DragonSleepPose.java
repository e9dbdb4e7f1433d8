/*
 * Shared static state for drawing a dragon in a lying sleep pose, plus the tuned sleep angles.
 * Pose code reads amount, age and the tables while draw's Runnable runs, and draw resets the state
 * afterwards. trackEyePass wraps a buffer source so each render-type request records whether it is
 * the dragon_eyes pass. Because the fields are static, every dragon drawn shares one copy. The
 * values are only meaningful between draw setting them and its finally block clearing them.
 */
package com.allenia.goldswands.client.renderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Shared client-side state and tuned angles for drawing the dragon in a lying sleep pose.
 *
 * <p>{@link #draw} wraps the model render: it sets {@link #amount} (0 → model untouched,
 * 1 → full sleep pose) and {@link #age} for the duration of the render, then resets
 * {@code amount} and {@link #eyePass}. {@link #trackEyePass} lets the pose code tell when the
 * {@code dragon_eyes} render type is being drawn.
 */
public final class DragonSleepPose {

    /**
     * Only static members, so no instances are made.
     */
    private DragonSleepPose() {}

    /** 0 = model untouched (normal); 1 = full sleep pose. Set by {@link #draw} around the model render. */
    public static float amount = 0.0F;
    /** Animation age in ticks, set by {@link #draw}. */
    public static float age = 0.0F;

    /** True while the last render type requested through {@link #trackEyePass} was the {@code dragon_eyes} one. */
    public static boolean eyePass = false;

    /** Per-segment neck pitch in sleep. */
    public static final float[] NECK_X = {
            +0.22F, +0.20F, +0.10F, +0.02F, -0.04F };

    /** Per-segment neck yaw in sleep. */
    public static final float[] NECK_Y = {
            -0.20F, -0.55F, -0.90F, -1.25F, -1.60F };

    /** Head yaw in sleep. */
    public static final float HEAD_Y = -1.95F;

    /** Head side-tilt in sleep. */
    public static final float HEAD_Z = 0.06F;

    // --- Tail ---
    /** Per-segment tail pitch in sleep. */
    public static final float[] TAIL_X = {
            +0.85F, +0.65F, +0.35F, +0.10F,
             0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
    /** Per-segment tail yaw step in sleep. */
    public static final float TAIL_STEP = 0.34F;

    // --- Wings: folded along the back ---
    /** Wing pitch in sleep. */
    public static final float WING_X = -2.40F;
    /** Wing yaw in sleep. */
    public static final float WING_Y = -1.50F;
    /** Extra wing-fold Z on the tip bones. */
    public static final float WING_TIP_Z = 3.05F;
    public static final float WING_FOLD_WIDTH = 0.55F;

    // --- Legs: tucked under the body ---
    public static final float FRONT_LEG = 1.25F;
    public static final float FRONT_TIP = -2.80F;
    public static final float FRONT_FOOT = 1.55F;
    public static final float REAR_LEG = -1.35F;
    public static final float REAR_TIP = 2.78F;
    public static final float REAR_FOOT = -1.43F;
    /** Whole-model drop for the sleep pose. */
    public static final float DROP = 1.4384999F;

    /**
     * Runs {@code body} (the model draw) with {@link #amount} and {@link #age} set, and
     * clears {@code amount} and {@link #eyePass} afterwards.
     */
    public static void draw(float sleepAmount, float animationAge, Runnable body) {
        // Set before the body runs, so any pose code called during the model draw reads this
        // frame's values.
        amount = sleepAmount;
        age = animationAge;
        // try/finally resets the state even if the draw throws, so a later draw does not start
        // from a leftover sleep amount.
        try {
            body.run();
        } finally {
            // Only amount and eyePass are reset; age keeps the last value draw was given.
            amount = 0.0F;
            eyePass = false;
        }
    }

    /**
     * Wraps a buffer source so every requested render type updates {@link #eyePass}
     * (true for the {@code dragon_eyes} type) before delegating unchanged.
     */
    public static MultiBufferSource trackEyePass(final MultiBufferSource src) {
        // Delegates every request unchanged; only the flag update is added.
        return new MultiBufferSource() {
            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer m_6299_(RenderType type) {
                // Matches on the render type's text, so any type whose string contains dragon_eyes
                // counts. Each request overwrites the flag, so it reflects only the latest one.
                eyePass = type.toString().contains("dragon_eyes");
                return src.m_6299_(type);
            }
        };
    }
}
