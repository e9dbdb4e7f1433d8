/*
 * Keeps the Lightning dragon's body proportions and lean in one place, so every renderer that
 * draws that kind can share them. apply changes a pose in the dragon's own yaw frame by turning
 * into that frame, acting, and turning back.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.dragons.TameDragon;

/** The Lightning Dracolith's tuned look, kept in one place. */
public final class LightningLook {

    /**
     * SLIM narrows the body to 82% across, LOW flattens it to 88% in height, and LONG stretches it
     * to 110% along its length.
     */
    public static final float SLIM = 0.82F;
    public static final float LOW = 0.88F;
    public static final float LONG = 1.1F;

    private LightningLook() { }

    public static boolean is(TameDragon d) {
        return "lightning".equals(d.kind());
    }

    /** Banks the model by bankDeg about its yaw-aligned axis, then applies the slim/low/long
     * scale in that same yaw-aligned frame. */
    public static void apply(PoseStack pose, float yaw, float bankDeg) {
        // A zero bank skips all three rotations, so a dragon flying straight pays only for the
        // scale.
        if (bankDeg != 0.0F) {
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            // Because the roll happens after turning by -yaw, it tilts about the body's own long
            // axis rather than a fixed world axis.
            pose.m_252781_(Axis.f_252403_.m_252977_(-bankDeg));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // The scale is applied in the same yaw-aligned frame, so slim and long follow the body
        // whichever way it faces.
        pose.m_85841_(SLIM, LOW, LONG);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
    }
}
